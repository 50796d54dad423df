/*
 * Stand-in for Umeng's push SDK (com.umeng.umsdk:push), which no registry here serves. Push delivery is an
 * outside service and is not rebuilt: onAppStart has nothing to report to.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }
}
