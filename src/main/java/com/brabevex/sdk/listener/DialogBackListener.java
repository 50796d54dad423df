package com.brabevex.sdk.listener;

/**
 * Reports whether the dialog currently allows going back or not.
 */
public interface DialogBackListener {
    /**
     * 是否可返回监听
     * @param bl    是否可返回
     */
    void back(boolean bl);
}
