package com.brabevex.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.facebook.FacebookSdk;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.SharePreferenceConstant;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;

/**
 * The app's Application: reads the SDK parameters from the manifest and sets up the libraries the
 * SDK uses before anything else touches them.
 */
public class FDApplication extends Application {

    private static FDApplication sInstance;

    public static FDApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        //读取清单文件里的sdk参数
        Constant.iParam = SdkParam.readMetaData(this);
        if (Constant.iParam != null) {
            Constant.isOnline = Constant.iParam.isOnLine();
            Constant.isLog = Constant.iParam.isLogOpen() || SdkParam.isZOsdklogFileExist();
            SharedPreferencesUtil.saveData(SharePreferenceConstant.KEY_FBAPPID, Constant.iParam.getFacebookAppID());
        } else {
            Constant.isLog = SdkParam.isZOsdklogFileExist();
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constant.packageName = info.packageName;
            Constant.versionCode = info.versionCode;
            Constant.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // XLog throws on first use until it is initialised
        XLog.init(Constant.isLog ? LogLevel.ALL : LogLevel.NONE);
        // Stands in for the init provider a merged manifest would bring; it needs the Facebook app id
        // (meta-data com.facebook.sdk.ApplicationId) and throws without it.
        try {
            FacebookSdk.sdkInitialize(this);
        } catch (RuntimeException e) {
            LogUtil.log("FDApplication", "Facebook sdk init failed: " + e.getMessage());
        }
    }
}
