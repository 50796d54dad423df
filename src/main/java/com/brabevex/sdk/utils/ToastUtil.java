/*
 * Both public methods forward to show, which posts the toast through a new main-looper Handler and
 * builds it with the application context, so callers on any thread need no activity.
 */
package com.brabevex.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brabevex.sdk.FDApplication;

/**
 * Toast 工具，可在任意线程调用，统一在主线程显示
 */
public class ToastUtil {

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FDApplication.getInstance(), msg, duration).show();
            }
        });
    }
}
