/*
 * Builds the request parameter maps and bodies that the SDK sends to its server. addPublicKeys
 * does most of the work: it fills a caller's map with device, game and channel fields, signs a
 * fixed subset with MD5 and the app key, and every other builder here (plain JSON, registration
 * map, payment JSON, message-count query, Bundle) runs it on the caller's map before adding its
 * own fields. refreshMsg sends the message-count query and stores the unread count in
 * Constant.numOfMsg. The maps are changed in place, so a map passed through two builders is
 * stamped twice, each time with a new time, nonce and sign.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.HttpManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvelopedDataUtil {
    /**
     * Names of the fields covered by the sign. addPublicKeys sorts this shared array in place
     * before joining them, which gives the order channelId, cpId, gameId, imei, mac, nonceStr.
     */
    private static String[] signKey = {"cpId", "gameId", "channelId", "imei", "nonceStr", "mac"};

    /**
     * The literal "{}" is rejected before any parsing, so an empty object does not count as JSON;
     * s must not be null, because equals is called on it first.
     */
    public static boolean isJson(String s) {
        if (s.equals("{}"))
            return false;
        try {
            new JSONObject(s);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public static void refreshMsg(final Context context) {
        if (context == null) return;
        Map<String, String> info = EnvelopedDataUtil.MsgConfig(context);
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("刷新悬浮球消息数量", url, info);
        IHttpCallback iHttpCallback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                // Called here only to log the raw body before it is parsed.
                onResponseDataEmpty(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A body without an "info" object throws and goes to onRequestFail, which only
                    // logs, so Constant.numOfMsg keeps its previous value.
                    JSONObject info = jsonObject.getJSONObject("info");
                    // optInt yields 0 when "unReadNum" is missing or not numeric, which resets the
                    // count.
                    Constant.numOfMsg = info.optInt("unReadNum");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                LogUtil.logReponse("刷新悬浮球消息数量", data);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMsg) {
                LogUtil.logReponse("刷新悬浮球消息数量", "(失败) " + errorMsg);
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, info, iHttpCallback);
    }

    /**
     * Flattens the top level of a JSON object into string values; nested objects and arrays become
     * their JSON text through getString.
     */
    public static HashMap<String, String> toHashMap(String jsonUserData) {
        HashMap<String, String> data = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonUserData);
            Iterator<String> it = json.keys();
            String key;
            while (it.hasNext()) {
                key = String.valueOf(it.next());
                // Integers go through getInt and string concatenation; every other value, longs
                // and doubles included, is turned into text by getString.
                if (json.get(key) instanceof Integer) {
                    data.put(key, "" + json.getInt(key));
                } else
                    data.put(key, json.getString(key));
            }

        } catch (JSONException e) {
            // On malformed input, the entries read so far (possibly none) are still returned.
            e.printStackTrace();
        }

        return data;
    }


    public static String toEnveloped(Map<String, String> data, Context context) {
        // Mutates the caller's map, so the public keys and the sign stay in it after the call.
        addPublicKeys(context, data);
        JSONObject json = new JSONObject(data);
        LogUtil.log("toEnveloped", "after toEnveloped: " + json.toString());

        return json.toString();
    }


    public static Map<String, String> toEnvelopedForReg(Map<String, String> data, Context context) {
        // Returns the same map instance it was given, now carrying the public keys, instead of
        // serializing it.
        addPublicKeys(context, data);
        LogUtil.log("toEnvelopedForReg", "after toEnvelopedForReg: " + data.toString());
        return data;
    }

    public static String toEnvelopedforPay(Map<String, String> data, Context context) {
        LogUtil.log("toEnvelopedforPay", "in toEnvelopedforPay: " + data.toString());
        addPublicKeys(context, data);
        // Payment bodies also carry the AppsFlyer identifiers; they are added after the sign is
        // computed and are not covered by it.
        addAppsFlyerKeys(context, data);
        LogUtil.log("toEnvelopedforPay", "after toEnvelopedforPay: " + data.toString());
        JSONObject json = new JSONObject();

        for (String key : data.keySet()) {
            String value = data.get(key);
            // Null values are left out of the JSON body.
            if (value != null) {
                try {
                    // A value that holds a JSON object is nested as an object, e.g. "extra" ->
                    // "{\"a\":1}" becomes {"extra":{"a":1}} rather than an escaped string; the
                    // brace check skips the JsonUtil test for plain text.
                    if (value.contains("{") && value.contains("}") && JsonUtil.isJsonObject(value)) {
                        json.put(key, new JSONObject(value));
                    } else {
                        json.put(key, data.get(key).toString());
                    }
                } catch (Exception e) {
                    // A value that fails to be put is skipped, and the rest of the body is still
                    // built.
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }

    public static Map<String, String> setPayData(PayParam payParam, Map<String, String> map) {
        // amount, currencyNum and productId are filled only when the caller has not already set
        // them, so preset values win; the fields below are always overwritten from payParam.
        if (!map.containsKey("amount"))
            map.put("amount", payParam.getAmount() + "");
        if (!map.containsKey("currencyNum"))
            map.put("currencyNum", payParam.getCurrencyNum());
        if (!map.containsKey("productId"))
            map.put("productId", payParam.getProductId());

        map.put("cpOrderNo", payParam.getCpOrderNo());
        map.put("serverId", payParam.getServerId());
        map.put("roleId", payParam.getRoleId());
        map.put("roleName", payParam.getRoleName());
        map.put("customInfo", payParam.getCustomInfo());
        map.put("remark", payParam.getRemark());
        map.put("subject", payParam.getSubject());
        // Concatenation turns a null into the text "null" instead of leaving the entry null.
        map.put("roleLevel", payParam.getRoleLevel() + "");
        map.put("callinfo", payParam.getCallinfo() + "");
        map.put("method", "addOrderInfo");
        return map;
    }

    public static Map<String, String> MsgConfig(Context context) {
        Map<String, String> map = new HashMap<>();
        addPublicKeys(context, map);
        map.put("method", "checkUserMsg");

        return map;
    }

    /**
     * Without Constant.iParam or a context the map is left untouched, so no sign is added and the
     * calling builder sends only its own fields.
     */
    public static void addPublicKeys(Context context, Map<String, String> dataSrc) {

        if (Constant.iParam == null || context == null) {
            return;
        }

        dataSrc.put("ip", SystemUtil.getLocalIpAddress());
        dataSrc.put("gaid", GaidTool.getGaidStr(context));
        dataSrc.put("fw", Build.VERSION.RELEASE);
        dataSrc.put("model", Build.MODEL);
        dataSrc.put("time", System.currentTimeMillis() + "");
        dataSrc.put("nonceStr", SystemUtil.getRandomString(16));
        dataSrc.put("gameId", Constant.iParam.getGameId());
        dataSrc.put("cpId", SdkParam.getCpId());
        dataSrc.put("channelId", Constant.iParam.getChannelId());
        dataSrc.put("imei", SystemUtil.getIMEI());
        dataSrc.put("mac", SystemUtil.getAdresseMAC());
        dataSrc.put("keyword id", Constant.iParam.getAdCId());
        dataSrc.put("sdkVersion", Constant.iParam.getVersionName());
        dataSrc.put("country", Constant.iParam.getCountry());
        dataSrc.put("country_id", Constant.iParam.getCountry_id());
        dataSrc.put("tag", UuidSEnum.UUID.getUUID());

        // sessionId is added only when the current user has a session, and it is not part of the
        // sign.
        if (GameSdk.HUOWU_SDK.getUser() != null && GameSdk.HUOWU_SDK.getUser().getSessionId() != null) {
            dataSrc.put("sessionId", GameSdk.HUOWU_SDK.getUser().getSessionId());
        }
        // The sign must be built after the puts above, because it reads the values just written;
        // nonceStr and time are new on each call, so the signed string varies from call to call.
        Arrays.sort(signKey);
        StringBuilder sb = new StringBuilder();
        for (String s : signKey) {
            // Pairs are joined with no separator, e.g. "channelId=7cpId=3gameId=..."; a missing
            // value is appended as "null".
            sb.append(s).append("=").append(dataSrc.get(s));
        }
        // The app key is appended after the last pair, and the whole string is MD5-hashed.
        sb.append(Constant.iParam.getAppKey());
        String sign = MD5Util.getMD5(sb.toString());
        dataSrc.put("sign", sign);
        // Fields put from here on are not part of the sign.
        dataSrc.put("AppVersionCode", "" + Constant.versionCode);
        dataSrc.put("AppVersionName", Constant.versionName);
        dataSrc.put("packageName", Constant.packageName);
        dataSrc.put("os", "android");
    }

    public static void addAppsFlyerKeys(Context context, Map<String, String> dataSrc) {
        if (context == null) {
            return;
        }

        // Uses AppsFlyer's stored advertiser id and falls back to the cached GAID when that id is
        // empty.
        String appsflyerId = AppsFlyerProperties.getInstance().getString("advertiserId");
        if (TextUtils.isEmpty(appsflyerId)) {
            appsflyerId = GaidTool.getGaidStr(context);
        }
        LogUtil.e("appsflyerIde = " + appsflyerId);
        dataSrc.put("appsflyerUid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        dataSrc.put("appsflyerDevKey", "YOUR_APPSFLYER_DEV_KEY");
        // appleId carries the package name.
        dataSrc.put("appleId", AppUtils.getPackageName(context));
        dataSrc.put("appsflyerIde", appsflyerId);
    }

    /**
     * Copies each public key into the bundle as a string, overwriting entries with the same name;
     * if addPublicKeys returns early, the bundle comes back unchanged.
     */
    public static Bundle splicePulicParams(Context context, Bundle bundle) {
        HashMap<String,String> hashMap = new HashMap<>();
        addPublicKeys(context,hashMap);
        for(String key : hashMap.keySet()) {
            bundle.putString(key,hashMap.get(key));
        }

        return bundle;

    }
}
