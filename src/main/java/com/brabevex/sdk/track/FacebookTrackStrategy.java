/*
 * Sends tracked events to Facebook App Events through a lazily created singleton. An upload logs
 * the event name with the tracker's value bundle as parameters when that bundle is non-empty, and
 * the bare name otherwise. It uses FDApplication's application context. The upload listener passed
 * in is not called, so no success or failure result comes back. The static logEvent can also be
 * called directly with any context to log a parameterless event.
 */
package com.brabevex.sdk.track;

import android.content.Context;
import android.os.Bundle;

import com.elvishew.xlog.XLog;
import com.facebook.appevents.AppEventsLogger;
import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.tracking.BaseEventTracker;
import com.brabevex.sdk.listener.UploadListener;

public class FacebookTrackStrategy extends BaseEventTracker {
    private static volatile FacebookTrackStrategy instance;

    private FacebookTrackStrategy() {
    }

    public static FacebookTrackStrategy getInstance() {
        // This is double-checked locking on the volatile field, so concurrent first calls create
        // one instance.
        if (instance == null) {
            synchronized (FacebookTrackStrategy.class) {
                if (instance == null) {
                    instance = new FacebookTrackStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void setUploadListener(UploadListener uploadListener) {
        // A null or empty bundle falls back to a name-only event, so an empty bundle is never sent
        // as parameters.
        if (getEventValue() != null && !getEventValue().isEmpty()) {
            logEventWithBundle(FDApplication.getInstance().getApplicationContext(), getEventName(), getEventValue());
        } else {
            logEvent(FDApplication.getInstance().getApplicationContext(), getEventName());
        }
    }

    /**
     * 事件上报
     *
     * @param context       上下文环境
     * @param event         事件名字
     */
    public static void logEvent(Context context, String event) {
        logEventWithBundle(context, event, null);
    }


    /**
     * A new AppEventsLogger is created on every call. A null bundle selects the name-only logEvent
     * overload.
     */
    private static void logEventWithBundle(Context context, String event, Bundle bundle) {
        XLog.v("fbTrackEventApp fbTrackEventApp val: " + event);
        if (bundle == null) {
            AppEventsLogger.newLogger(context).logEvent(event);
        } else {
            AppEventsLogger.newLogger(context).logEvent(event, bundle);
        }
    }

    /**
     * Logs the event with a numeric value in addition to its parameter bundle.
     */
    private static void logValueEvent(Context context, String event, double value, Bundle params) {
        XLog.v("fbTrackEventApp fbTrackEventApp val: " + event);
        AppEventsLogger.newLogger(context).logEvent(event, value, params);
    }
}
