/*
 * Thin wrappers over android.util.Log that write nothing unless Constant.isLog is true. Most use
 * the fixed tag HuowuSdk and prefix the text with "===>". log(tag, msg) instead derives its tag
 * from the caller's. logUrl rebuilds a request as a query string so its parameters can be read in
 * the log.
 */
package com.brabevex.sdk.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.brabevex.sdk.constant.Constant;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LogUtil {

    private final static String TAG = "HuowuSdk";

    /**
     * Each argument is followed by one space, so i("a", 1) logs "a 1 "; calling it with no
     * arguments logs "args is empty".
     */
    public static final void i(@NonNull Object... object) {
        if (null == object || object.length <= 0) {
            if (Constant.isLog) {
                Log.i(TAG, "args is empty");
            }
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Object obj : object) {
                stringBuilder.append(obj + " ");
            }
            if (Constant.isLog) {
                Log.i(TAG, stringBuilder.toString());
            }
        }
    }

    /**
     * Same joining as i, written at error level.
     */
    public static final void e(@NonNull Object... object) {
        if (null == object || object.length <= 0) {
            if (Constant.isLog) {
                Log.e(TAG, "args is empty");
            }
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Object obj : object) {
                stringBuilder.append(obj + " ");
            }
            if (Constant.isLog) {
                Log.e(TAG, stringBuilder.toString());
            }
        }
    }

    public static void log(String tag, String msg) {
        if (Constant.isLog) {
            // The tag must be non-null while logging is on; "HWSDK" becomes "HuowuSdk_HWSDK",
            // while "HuowuSdk" is kept as is.
            tag = tag.equals(TAG) ? tag : TAG + "_" + tag;
            Log.d(tag, "===>" + msg);
        }
    }

    public static void logUrl(String method, String url, Map<String, String> params) {
        if (Constant.isLog) {
            StringBuilder paramsStr = new StringBuilder();
            paramsStr.append(method);
            paramsStr.append(":  ");
            paramsStr.append(url);
            // The ? is added only when there are parameters; entries with empty values are left
            // out.
            if (params != null && params.size() > 0) {
                paramsStr.append("?");
                Set<Map.Entry<String, String>> set = params.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        paramsStr.append(key).append("=").append(value);
                        // i counts every entry, skipped ones included, so & follows each written
                        // pair unless that pair sits at the last position of the map's iteration.
                        if (i < params.size() - 1) {
                            paramsStr.append("&");
                        }
                    }
                    i++;

                }
            }
            // Written at error level, unlike the other request logs.
            Log.e(TAG, "===>" + paramsStr.toString());
        }
    }

    public static void logReponse(String method, String message) {
        if (Constant.isLog) {
            Log.i(TAG, "===>请求结果（" + method + "）" + ":  " + message);
        }
    }

    public static void logReponseFail(String method, int errorCode, String message) {
        if (Constant.isLog) {
            Log.i(TAG, "===>请求结果（" + method + "）" + ":  " + "失败码" + errorCode + "-" + message);
        }
    }

    public static void logH5API(String api, String message) {
        if (Constant.isLog) {
            Log.i(TAG, "===>H5调用Android（" + api + "）" + " 参数:  " + message);
        }
    }

    public static void log(String msg) {
        if (Constant.isLog) {
            Log.i(TAG, "===>"+msg);
        }
    }
}
