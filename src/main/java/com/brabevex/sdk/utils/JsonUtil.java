/*
 * Static helpers for reading server JSON: typed getters that fall back to a default instead of
 * throwing, a parser for the user reply, checks for empty or error replies and for the shape of a
 * string, and a builder that turns the app config reply plus SDK parameters into an AppConfigBean.
 * Parse failures in getJsonObject and isEmptyData are passed on through rethrow, which throws the
 * original checked exception without it being declared.
 */
package com.brabevex.sdk.utils;

import android.text.TextUtils;

import com.brabevex.sdk.UserInfo;
import com.brabevex.sdk.bean.AppConfigBean;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.constant.ErrorEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    /**
     * Malformed text makes the JSONException escape unchecked, so callers need no try block but
     * must expect it at runtime.
     */
    public static JSONObject getJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Any value type is turned into text, so 5 comes back as "5"; a missing key, a null object or
     * an empty key gives defaultStr.
     */
    public static String getString(JSONObject jobj, String key, String defaultStr) {
        String result = defaultStr;
        if (null != jobj && !TextUtils.isEmpty(key)) {
            try {
                Object obj = jobj.get(key);
                result = "" + obj;
            } catch (Exception e) {

            }
        }

        return result;
    }

    public static Double getDouble(JSONObject jobj, String key, Double defaultAmount) {
        Double result = defaultAmount;
        if (null != jobj && !TextUtils.isEmpty(key)) {
            try {
                // getDouble also accepts numeric strings such as "2.5"; anything it cannot convert
                // leaves defaultAmount, which may itself be null.
                result = jobj.getDouble(key);
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static int getInt(JSONObject jobj, String key, int defaultAmount) {
        int result = defaultAmount;
        if (null != jobj && !TextUtils.isEmpty(key)) {
            try {
                // A missing or non-numeric value keeps defaultAmount.
                result = jobj.getInt(key);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 解析User返回的报文
     */
    public static UserInfo parseUser(String userStr) {
        // Returns null when isJson rejects the text or parsing fails; missing fields become empty
        // strings, false or 0 through the opt getters.
        UserInfo result = null;
        if (EnvelopedDataUtil.isJson(userStr)) {
            result = new UserInfo();
            try {
                JSONObject jsonUser = new JSONObject(userStr);

                result.setTourist(jsonUser.optBoolean("isTourists"));    //是否游客账号
                result.setUserId(jsonUser.optString("uid"));
                result.setMobile(jsonUser.optString("mobile"));
                result.setSessionId(jsonUser.optString("sessionId"));
                // uid is read twice: as text for userId and as a number here, where a non-numeric
                // value gives 0.
                result.setUid(jsonUser.optInt("uid"));
                result.setNickname(jsonUser.optString("userName"));    //昵称
                result.setName(jsonUser.optString("openRealName"));
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Counts a reply as empty when data is absent or is an object or array with no entries. Data
     * of any other type, such as a string, counts as present. A null argument fails with an
     * unchecked exception.
     */
    public static boolean isEmptyData(JSONObject jsonObject) {

        try {
            if (!jsonObject.has("data")) {
                return true;
            } else if (jsonObject.get("data") instanceof JSONObject) {
                if (jsonObject.optJSONObject("data").length() == 0) {
                    return true;
                }
            } else if (jsonObject.get("data") instanceof JSONArray) {
                if (jsonObject.optJSONArray("data").length() == 0) {
                    return true;
                }
            }

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
        return false;
    }

    public static boolean isErrorResponse(JSONObject jsonObject) {
        // A missing errorCode takes the default code, so it reads as an error; every code other
        // than the success code is an error too.
        int errorCode = jsonObject.optInt("errorCode", ErrorEnum.DEFAULT_ERROR_CODE);

        if (errorCode != ErrorEnum.NORNAL_SUCCESS_CODE || errorCode == ErrorEnum.DEFAULT_ERROR_CODE) {
            return true;
        }
        return false;
    }

    public static boolean isJsonArray(String jsonStr) {
        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            // Only the first value is examined, so text such as "[1] extra" still counts as an
            // array.
            return jsonParser.nextValue() instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isJsonObject(String jsonStr) {

        try {
            JSONTokener jsonParser = new JSONTokener(jsonStr);
            return jsonParser.nextValue() instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    //生成AppConfigBean实体类
    public static AppConfigBean parseAppConfigBean(JSONObject jsonObject, SdkParam iParam) {
        AppConfigBean appConfigBean = null;
        if (jsonObject != null) {
            // These defaults apply only when iParam is null; otherwise environment becomes "true"
            // or "false" from isOnLine.
            String country = "EN";
            String environment = "error";
            if (iParam != null) {
                country = iParam.getCountry();
                environment = String.valueOf(iParam.isOnLine());
            }
            appConfigBean = new AppConfigBean();
            // Each flag is kept as a string, falling back to "1" or "0" when the reply lacks the
            // key.
            appConfigBean.setConfirm(getString(jsonObject, "confirm", "1"));
            appConfigBean.setCustomer(getString(jsonObject, "customer", "0"));//客服功能
            appConfigBean.setCommunity(getString(jsonObject, "community", "1"));//论坛功能
            appConfigBean.setClose(getString(jsonObject, "close", "1"));
            appConfigBean.setQuickGame(getString(jsonObject, "quickGame", "1"));//试玩功能
            appConfigBean.setLoginRealName(getString(jsonObject, "loginRealName", "0"));//登录实名认证

            appConfigBean.setCountry(country);//国家
            appConfigBean.setGoogle(getString(jsonObject, "google", "1"));//是否支持谷歌
            appConfigBean.setFacebook(getString(jsonObject, "facebook", "1"));//是否支持facebook
            appConfigBean.setBall(getString(jsonObject, "ball", "1"));//浮标
            appConfigBean.setMsgball(getString(jsonObject, "msgball", "1"));//浮标客服消息

            appConfigBean.setEnvironment(environment);//环境
            appConfigBean.setFeatureUrl(UrlUtils.featuresApiUrl());//功能接口环境地址
            appConfigBean.setPayUrl(UrlUtils.payApiUrl());//支付接口环境地址
            appConfigBean.setVestUrl(UrlUtils.getVestApiUrl());//马甲包环境地址
        }
        return appConfigBean;
    }

    // 原样抛出受检异常，无需声明 throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e), and no value is
        // ever returned.
        throw (T) thrown;
    }
}
