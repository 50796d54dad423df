/*
 * Holds the SDK's process-wide mutable state as public static fields that are written during
 * start-up and read across the SDK. It also offers helpers for the wallet order URI and for the
 * account list saved on the device.
 */
package com.brabevex.sdk.constant;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.sdk.bean.AppConfigBean;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.utils.SharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 全局状态
 */
public class Constant {

    public static SdkParam iParam;                  // 清单里的 SDK 参数
    public static AppConfigBean appConfigBean;      // 开关组

    public static boolean isLog;
    public static boolean isOnline;
    public static boolean isLocal;

    // 初始化的三项检查
    public static boolean isLoadUI;
    public static boolean isGetAppConfig;
    public static boolean isSdkParamValid;

    public static String imei;
    /**
     * One shared Gson instance, reused by Accounts and by other callers; Gson instances are
     * thread-safe.
     */
    public static final Gson gson = new Gson();

    public static int versionCode;
    public static String versionName;
    public static String packageName;

    // 热更新页面所在目录
    public static String DIST_PATH;
    public static String DIST_NAME;

    public static String PayUrl;
    public static final String update_api = "/update.php"; // UI 更新检查，位于 hostUrl() 下

    /**
     * Count of unread messages shown on the floating ball.
     */
    public static int numOfMsg;    // 悬浮球未读消息数

    // 钱包应用，由服务端下发
    public static String GOOGLE_WALLET_APP;
    public static String GOOGLE_WALLET_APP_ACTIVITY;
    public static String AUTHORITY;

    /**
     * 钱包应用的订单表
     */
    public static Uri getNotifyUri() {
        return Uri.parse("content://" + AUTHORITY + "/orders");
    }

    /**
     * 本机登录过的账号
     */
    public static final Accounts maccountMain = new Accounts();

    /**
     * 账号列表（uid -> 昵称）存在 SDK 的 SharedPreferences 里，重启后仍在
     */
    public static class Accounts {
        private static final String KEY_ACCOUNTS = "maccount_main";

        public int getSize() {
            return load().size();
        }

        /**
         * Every add reads, changes and rewrites the whole map. Adding a uid that is already stored
         * replaces its name and keeps its original place in the LinkedHashMap order.
         */
        public void add(int uid, String userName) {
            Map<String, String> accounts = load();
            accounts.put(String.valueOf(uid), userName);
            SharedPreferencesUtil.saveData(KEY_ACCOUNTS, gson.toJson(accounts));
        }

        /**
         * An empty stored value, or JSON that Gson reads as null, yields a new empty map, so
         * getSize returns 0 on first use.
         */
        private Map<String, String> load() {
            String json = (String) SharedPreferencesUtil.getData(KEY_ACCOUNTS, "");
            Map<String, String> accounts = TextUtils.isEmpty(json) ? null
                    : gson.<Map<String, String>>fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
            return accounts == null ? new LinkedHashMap<String, String>() : accounts;
        }
    }
}
