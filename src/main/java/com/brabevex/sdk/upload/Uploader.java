/*
 * Two-step upload contract: putExtras stores the event name and values and returns an Uploader, so
 * setUploadListener can be chained to send it.
 */
package com.brabevex.sdk.upload;

import android.os.Bundle;

import com.brabevex.sdk.listener.UploadListener;

/**
 * 事件上报：先放入事件名和参数，设置监听即发送
 */
public interface Uploader {
    Uploader putExtras(String eventName, Bundle eventValue);

    void setUploadListener(UploadListener uploadListener);
}
