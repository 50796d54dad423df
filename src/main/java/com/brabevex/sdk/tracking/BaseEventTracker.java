/*
 * Holds the name and value bundle of one tracked event for subclasses that implement Uploader.
 * putExtras sets both at once and logs them, and each setter returns this so calls can be chained.
 */
package com.brabevex.sdk.tracking;

import android.os.Bundle;

import com.elvishew.xlog.XLog;
import com.brabevex.sdk.upload.Uploader;

/**
 * 所有 AF 事件的 trace 基类
 */
public abstract class BaseEventTracker implements Uploader {
    private Bundle eventValue = new Bundle();
    private String eventName = "";

    @Override
    public Uploader putExtras(String val, Bundle eventValue) {
        this.eventName = val;
        this.eventValue = eventValue;
        XLog.v("AppsFlyer trackEventApp val: " + val + " eventValue = " + eventValue.toString());
        return this;
    }

    public Bundle getEventValue() {
        return eventValue;
    }

    public BaseEventTracker setEventValue(Bundle eventValue) {
        this.eventValue = eventValue;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public BaseEventTracker setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }
}
