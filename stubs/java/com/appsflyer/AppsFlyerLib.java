/*
 * Stand-in for AppsFlyer's attribution SDK (com.appsflyer:af-android-sdk), which no registry here serves.
 * Only the members the app calls: a per-install id kept in the app's preferences, and events kept in
 * memory in the order they were sent (an attribution service is not rebuilt here).
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> sentEvents = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = sp.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            sp.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        sentEvents.add(eventName + (eventValues == null ? "" : " " + eventValues));
    }

    /** The events sent so far, "name {values}" each. */
    public List<String> getSentEvents() {
        return sentEvents;
    }
}
