/*
 * Answers package questions: isAppExist asks the PackageManager for a package's info and maps
 * NameNotFoundException to false, and getPackageName returns the context's own package.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtils {

    /**
     * 指定包名的应用是否已安装
     */
    public static boolean isAppExist(Context context, String pkgName) {
        // A null context or an empty name returns false without querying the PackageManager.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
