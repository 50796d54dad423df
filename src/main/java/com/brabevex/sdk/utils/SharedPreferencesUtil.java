/*
 * Wraps SharedPreferences in two ways. The enum's single instance reads and writes strings in any
 * named file. The static methods use the SDK settings file and choose the typed getter or putter
 * from the runtime class of the default or value. typeOf makes the tag that getData and saveData
 * match against the type constants, and setAppConfigBean writes the switch values in one batch.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.bean.AppConfigBean;
import com.brabevex.sdk.constant.SharePreferenceConstant;

/**
 * SharedPreferences 工具：statics 读写 sdk 配置文件 OVERSEASSDK_SETTING，实例方法读写任意文件的字符串。
 */
public enum SharedPreferencesUtil implements SharePreferenceConstant {
    /**
     * The sole instance, through which the file-independent string methods are called.
     */
    SHARED_PREFERENCES_UTIL;

    public String getStringKey(String file, String key) {
        // A missing key reads as an empty string.
        return FDApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public void saveStringFile(String file, String key, String value) {
        // apply changes memory at once and writes to disk in the background, without returning a
        // result.
        FDApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static SharedPreferences getSp() {
        return FDApplication.getInstance().getSharedPreferences(OVERSEASSDK_SETTING, Context.MODE_PRIVATE);
    }

    /**
     * 类型标记：String/Integer/Boolean/FLOAT/Long。defValue 也可以是类型本身（如 Boolean.class），
     * 此时没有存值时返回该类型的空值（false、0、""）。
     */
    private static String typeOf(Object value) {
        // Accepts either a value or a Class, so getData can be given Boolean.class instead of
        // false. The argument must not be null, because getClass would throw.
        Class<?> c = value instanceof Class ? (Class<?>) value : value.getClass();
        // Float maps to the FLOAT constant; any other class uses its simple name, e.g. Integer for
        // an autoboxed 5.
        return c == Float.class ? FLOAT : c.getSimpleName();
    }

    public static Object getData(String key, Object defValue) {
        String type = typeOf(defValue);
        // Example: with no stored value, getData(key, Boolean.class) returns false and
        // getData(key, true) returns true.
        boolean noDefault = defValue instanceof Class;
        SharedPreferences sp = getSp();
        if (STRING.equals(type)) {
            return sp.getString(key, noDefault ? "" : (String) defValue);
        } else if (INTEGER.equals(type)) {
            // A key stored under a different type makes the SharedPreferences getter throw
            // ClassCastException.
            return sp.getInt(key, noDefault ? 0 : (Integer) defValue);
        } else if (BOOLEAN.equals(type)) {
            return sp.getBoolean(key, noDefault ? false : (Boolean) defValue);
        } else if (FLOAT.equals(type)) {
            return sp.getFloat(key, noDefault ? 0f : (Float) defValue);
        } else if (LONG.equals(type)) {
            return sp.getLong(key, noDefault ? 0L : (Long) defValue);
        }
        // A tag that matches none of the five constants is logged, and the default is returned
        // unchanged, or null when a Class was given.
        LogUtil.log("SharedPreferencesUtil", "不支持的类型 " + type + " key:" + key);
        return noDefault ? null : defValue;
    }

    public static void saveData(String key, Object value) {
        // value must not be null, because typeOf calls getClass on it.
        String type = typeOf(value);
        SharedPreferences.Editor editor = getSp().edit();
        if (STRING.equals(type)) {
            editor.putString(key, (String) value);
        } else if (INTEGER.equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if (BOOLEAN.equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if (FLOAT.equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if (LONG.equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            // Nothing is written for an unsupported type; the editor is dropped without apply.
            LogUtil.log("SharedPreferencesUtil", "不支持的类型 " + type + " key:" + key);
            return;
        }
        editor.apply();
    }

    /**
     * 保存接口开关
     */
    public static void setAppConfigBean(AppConfigBean bean) {
        // A null bean changes nothing. Otherwise all eleven switch keys are written in one apply,
        // so readers see either the old set or the new set.
        if (bean == null) {
            return;
        }
        // A null getter value passed to putString removes that key.
        getSp().edit()
                .putString(KEY_SW_CLOSE, bean.getClose())
                .putString(KEY_SW_GOOGLE, bean.getGoogle())
                .putString(KEY_SW_BALL, bean.getBall())
                .putString(KEY_SW_COUNTRY, bean.getCountry())
                .putString(KEY_SW_COMMUNITY, bean.getCommunity())
                .putString(KEY_SW_MSGBALL, bean.getMsgball())
                .putString(KEY_SW_CUSTOMER, bean.getCustomer())
                .putString(KEY_SW_CONFIRM, bean.getConfirm())
                .putString(KEY_SW_FACEBOOK, bean.getFacebook())
                .putString(KEY_SW_LOGIN_REAL_NAME, bean.getLoginRealName())
                .putString(KEY_SW_QUICKGAME, bean.getQuickGame())
                .apply();
    }
}
