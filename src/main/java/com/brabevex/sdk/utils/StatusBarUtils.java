/*
 * Makes an activity's status bar opaque black: on Android 5.0 (API 21) and later it turns off
 * translucent status, has the window draw the system bar background itself, and sets the colour;
 * older systems are left unchanged.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 状态栏设为黑色（5.0 以下系统不支持修改）
     */
    public static void setWindowStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }
}
