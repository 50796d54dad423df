/*
 * Gathers the SDK's startup settings, most of them read by readMetaData from the application's
 * manifest meta-data. isSdkParamComplete reports whether the required ones are present.
 * readMetaData fills a new instance through the setters and returns it only if reading finishes
 * without an exception. Completeness needs its own call, because missing keys are stored as empty
 * strings rather than causing a failure. A separate static helper looks for a marker file on
 * external storage.
 */
package com.brabevex.sdk.bean;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.brabevex.sdk.utils.SystemUtil;

import java.io.File;

public final class SdkParam {
    private String mGameId;
    private String mAppKey;
    private boolean mOnLine;
    private boolean mLogOpen;
    private String mVersionName;
    private String mCountry;
    private String mCountryId;
    private String mSenderID;
    private String mFacebookAppID;        // FB
    private String mChannelId;      // 渠道信息
    private String mAdCId;
    /**
     * A fixed public value shared by all instances; getCpId returns the same value.
     */
    public static final String cpId = "2";                  // 服务商类型标识
    private String mUmengKey;
    private String mUmengPushSecret;

    private String mFeatureUrl;
    private String mPayUrl; //  支付url
    private String mVestUrl;

    /**
     * Requires the game id, app key, version name, country, Facebook app id, country id, feature
     * URL and pay URL to be non-empty. The sender id, Umeng keys, vest URL, channel and ad id are
     * not checked. After readMetaData the game id is never empty, because a missing GameID becomes
     * "0".
     */
    public boolean isSdkParamComplete() {
        return !TextUtils.isEmpty(mGameId) &&
                !TextUtils.isEmpty(mAppKey) &&
                !TextUtils.isEmpty(mVersionName) &&
                !TextUtils.isEmpty(mCountry) &&
                !TextUtils.isEmpty(mFacebookAppID) &&
                !TextUtils.isEmpty(mCountryId)
                && !TextUtils.isEmpty(mFeatureUrl)
                && !TextUtils.isEmpty(mPayUrl);
    }

    /**
     * Returns null when context is null or when any step throws, for example if the meta-data
     * bundle is null; the exception is only printed. Missing string keys become "" and missing
     * booleans become false. Note the key mapping: "Language" fills mCountry, and "Country" fills
     * mCountryId.
     */
    public static SdkParam readMetaData(Context context) {
        SdkParam param = null;
        try {
            if (context != null) {
                // 全部读取成功后才返回，否则返回 null
                SdkParam newParam = new SdkParam();
                Bundle bundle = SystemUtil.getMetaData(context);
                // getInt treats a missing or non-integer GameID as 0, and the string concatenation
                // turns it into "0".
                newParam.setGameId(bundle.getInt("GameID", 0) + "");
                newParam.setAppKey(bundle.getString("AppKey", ""));
                newParam.setOnLine(bundle.getBoolean("OnLine", false));
                newParam.setLogOpen(bundle.getBoolean("logOpen", false));
                newParam.setVersionName(bundle.getString("versionName", ""));
                newParam.setCountry(bundle.getString("Language", ""));
                newParam.setSenderID(bundle.getString("SenderID", ""));
                newParam.setFacebookAppID(bundle.getString("com.facebook.sdk.ApplicationId", ""));
                newParam.setCountry_id(bundle.getString("Country", ""));
                newParam.setUmengKey(bundle.getString("UmengKey", ""));
                newParam.setUmengPushSecret(bundle.getString("UmengPushSecret", ""));

                newParam.setFeatureUrl(bundle.getString("FeatureUrl", ""));
                newParam.setPayUrl(bundle.getString("PayUrl", ""));
                newParam.setVestUrl(bundle.getString("VestUrl", ""));
                // The channel and ad ids are fixed values and are not read from meta-data.
                newParam.setChannelId("1");
                newParam.setAdCId("-1");
                param = newParam;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }


    /**
     * Static and independent of any instance. Returns true only when external storage is mounted
     * and zosdklog.txt exists at its root. If the storage is not mounted, or if any exception is
     * thrown, it returns false.
     */
    public static boolean isZOsdklogFileExist() {
        boolean flag = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();// Get external storage directory
                File saveFile = new File(sdCardDir + "/" + "zosdklog.txt");
                if (saveFile.exists()) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public String getVestUrl() {
        return mVestUrl;
    }

    public void setVestUrl(String vestUrl) {
        mVestUrl = vestUrl;
    }

    public String getGameId() {
        return mGameId;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public boolean isOnLine() {
        return mOnLine;
    }

    public void setOnLine(boolean onLine) {
        mOnLine = onLine;
    }

    public boolean isLogOpen() {
        return mLogOpen;
    }

    public void setLogOpen(boolean logOpen) {
        mLogOpen = logOpen;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public void setSenderID(String senderID) {
        mSenderID = senderID;
    }

    public String getFacebookAppID() {
        return mFacebookAppID;
    }

    public void setFacebookAppID(String facebookAppID) {
        mFacebookAppID = facebookAppID;
    }

    public static String getCpId() {
        return cpId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public String getAdCId() {
        return mAdCId;
    }

    public void setAdCId(String adCId) {
        mAdCId = adCId;
    }

    public String getCountry_id() {
        return mCountryId;
    }

    public void setCountry_id(String country_id) {
        mCountryId = country_id;
    }

    public String getUmengKey() {
        return mUmengKey;
    }

    public void setUmengKey(String umengKey) {
        mUmengKey = umengKey;
    }

    public String getUmengPushSecret() {
        return mUmengPushSecret;
    }

    public void setUmengPushSecret(String umengPushSecret) {
        mUmengPushSecret = umengPushSecret;
    }

    public String getFeatureUrl() {
        return mFeatureUrl;
    }

    /**
     * This setter and setPayUrl return the instance so calls can be chained; the other setters
     * return void.
     */
    public SdkParam setFeatureUrl(String featureUrl) {
        mFeatureUrl = featureUrl;
        return this;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public SdkParam setPayUrl(String payUrl) {
        mPayUrl = payUrl;
        return this;
    }


    @Override
    public String toString() {
        return "SdkParam{" +
                "mGameId='" + mGameId + '\'' +
                ", mAppKey='" + mAppKey + '\'' +
                ", mOnLine=" + mOnLine +
                ", mLogOpen=" + mLogOpen +
                ", mVersionName='" + mVersionName + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mCountryId='" + mCountryId + '\'' +
                ", mSenderID='" + mSenderID + '\'' +
                ", mFacebookAppID='" + mFacebookAppID + '\'' +
                ", mChannelId='" + mChannelId + '\'' +
                ", mAdCId='" + mAdCId + '\'' +
                ", mUmengKey='" + mUmengKey + '\'' +
                ", mUmengPushSecret='" + mUmengPushSecret + '\'' +
                ", mFeatureUrl='" + mFeatureUrl + '\'' +
                ", mPayUrl='" + mPayUrl + '\'' +
                ", mVestUrl='" + mVestUrl + '\'' +
                '}';
    }
}
