/*
 * Forwards an event held by BaseEventTracker to AppsFlyer through one shared instance, created on
 * first use with double-checked locking. When setUploadListener is called, it reads the event name
 * and Bundle from the base tracker. It copies the Bundle into a map and passes both to AppsFlyer
 * with the application context.
 */
package com.brabevex.sdk.track;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.tracking.BaseEventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 1.af渠道: sends events to AppsFlyer, as a lazily created singleton.
 */
public class ChannelOne extends BaseEventTracker {
    /**
     * Marked volatile so that a thread which sees a non-null instance also sees it fully
     * constructed.
     */
    private static volatile ChannelOne instance;

    private ChannelOne() {
    }

    public static ChannelOne getInstance() {
        if (instance == null) {
            synchronized (ChannelOne.class) {
                if (instance == null) {
                    instance = new ChannelOne();
                }
            }
        }
        return instance;
    }

    @Override
    public void setUploadListener(UploadListener uploadListener) {
        // The event's bundle becomes the AppsFlyer event values.
        Map<String, Object> eventValues = new HashMap<>();
        // A null bundle still sends the event, with an empty value map.
        Bundle bundle = getEventValue();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                eventValues.put(key, bundle.get(key));
            }
        }
        AppsFlyerLib.getInstance().trackEvent(FDApplication.getInstance().getApplicationContext(), getEventName(), eventValues);
    }
}
