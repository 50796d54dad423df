/*
 * Stand-in for Umeng's push SDK (com.umeng.umsdk:push), which no registry here serves. Push delivery is an
 * outside service and is not rebuilt: onAppStart only records that the app reported its start.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private int appStarts;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        appStarts++;
    }
}
