/*
 * Sends analytics events straight to AppsFlyer or Facebook, and trackEventApp and fbTrackEventApp
 * log each event through XLog first. The install helpers pick the channel. The AppsFlyer one
 * reuses trackEventApp with the name "install" and an empty value map, and the Facebook one goes
 * through FacebookTrackStrategy. fbTrackEventApp calls the Facebook logger directly with a numeric
 * value and extra parameters.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.elvishew.xlog.XLog;
import com.facebook.appevents.AppEventsLogger;
import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.track.FacebookTrackStrategy;

import java.util.HashMap;

/**
 * 直接发往 AppsFlyer / Facebook 的事件
 */
public class TrackEventUtil {

    public static final String EVENT_INSTALL = "install";

    /**
     * AppsFlyer 事件（无参数）
     */
    public static void trackEventApp(String event) {
        XLog.v("AppsFlyer trackEventApp val: " + event);
        AppsFlyerLib.getInstance().trackEvent(FDApplication.getInstance().getApplicationContext(), event, new HashMap<String, Object>());
    }

    /**
     * 首次确定上报渠道为 AppsFlyer 时上报安装事件
     */
    public static void sendInstallEventByAf() {
        trackEventApp(EVENT_INSTALL);
    }

    /**
     * 首次确定上报渠道为 Facebook 时上报安装事件
     */
    public static void sendInstallEventByFb() {
        FacebookTrackStrategy.logEvent(FDApplication.getInstance().getApplicationContext(), EVENT_INSTALL);
    }

    /**
     * 带数值（如金额）的 Facebook 事件
     */
    public static void fbTrackEventApp(Context context, String event, double value, Bundle params) {
        XLog.v("fbTrackEventApp fbTrackEventApp val: " + event + " value: " + value);
        // A new logger is created for the given context on every call.
        AppEventsLogger.newLogger(context).logEvent(event, value, params);
    }
}
