package com.brabevex.sdk.manager;

import android.text.TextUtils;

import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.net.OkHttpManager;
import com.brabevex.sdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public enum HttpManager {
    HW_HTTP_MANAGER;

    /**
     * Server data key
     */
    public static final String HW_NET_ERROR_CODE = "errorCode";//error code
    public static final String HW_NET_DATA = "data";//data

    /**
     * common get request
     *
     * @param url           target website
     * @param parameterMap  parameters
     * @param callback response :success,fail
     */
    public void get(String url, Map<String, String> parameterMap, IHttpCallback callback) {
        // A null or empty url is reported through the callback and no request is made, so callback
        // must be non-null.
        String realUrl = url;
        if (TextUtils.isEmpty(realUrl)) {
            callback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_URL.getErrorCode(), NetErrorEnum.REQUEST_EMPTY_URL.getErrorMsg() + "to get");
            return;
        }

        // A null or empty map sends the url unchanged, with no trailing '?'.
        if (parameterMap != null && !parameterMap.isEmpty()) {
            String parameterStr = encodeParameters(parameterMap);
            // For example, "/api" with {a="x y"} becomes "/api?a=x+y".
            realUrl = String.format("%s?%s", url, parameterStr);
        }
        OkHttpManager.OK_HTTP_MANAGER.requestGetByEnqueueResult(realUrl, callback);
    }


    /**
     * post request with parse degree PARSE_DATA
     *
     * @param url              target website
     * @param postDataMap post data
     * @param callback    response:success,fail
     */
    public void post(String url, Map<String, String> postDataMap, IHttpCallback callback) {

        // Uses the defaults PARSE_DATA and parseEmpty true.
        post(url, postDataMap, ParseDegreeEnum.PARSE_DATA, true, callback);
    }

    /**
     * post request with the given parse degree
     *
     * @param url              target website
     * @param postDataMap post data
     * @param parseDegreeEnum parse degree
     * @param callback    response：success,fail
     */
    public void post(String url, Map<String, String> postDataMap, ParseDegreeEnum parseDegreeEnum, IHttpCallback callback) {

        // parseEmpty defaults to true.
        post(url, postDataMap, parseDegreeEnum, true, callback);
    }

    /**
     * post request. If url or data is empty ,return error code and error msg
     *
     * @param url              target website
     * @param postDataMap post data
     * @param parseDegreeEnum parse degree
     * @param parseEmpty  flag passed on to OkHttpManager
     * @param callback    response:success fail
     */
    public void post(String url, Map<String, String> postDataMap, ParseDegreeEnum parseDegreeEnum, boolean parseEmpty, IHttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_URL.getErrorCode(), NetErrorEnum.REQUEST_EMPTY_URL.getErrorMsg() + " to post");
            return;
        }
        // Unlike get, post refuses a null or empty map and fails through the callback instead of
        // sending an empty body.
        if (postDataMap == null || postDataMap.size() <= 0) {
            callback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_DATA.getErrorCode(), NetErrorEnum.REQUEST_EMPTY_DATA.getErrorMsg() + " for " + url);
            return;
        }
        OkHttpManager.OK_HTTP_MANAGER.requestPostResultByProcess(url, postDataMap, parseDegreeEnum, parseEmpty, callback);
    }

    /**
     * UrlEncode parameters
     *
     * @param parameterMap parameters to encode
     * @return encoded query string, empty if encoding fails
     */
    private String encodeParameters(Map<String, String> parameterMap) {
        String result = "";
        StringBuilder urlBuffer = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. A null value is sent empty, so {a=null}
            // gives "a=".
            for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
                urlBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8")).append('&');
            }
            // Drops the trailing '&'. The map must be non-empty: on an empty builder length()-1 is
            // -1 and deleteCharAt throws. get only calls this after its isEmpty check.
            urlBuffer.deleteCharAt(urlBuffer.length() - 1);
            result = urlBuffer.toString();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            LogUtil.log("httpManage", "encodeParameters" + ex);
        }

        return result;

    }


}
