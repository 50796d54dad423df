package com.brabevex.sdk.listener;

/**
 * Float view events arrive as integer codes whose meaning is set by callers.
 */
public interface FloatEventListener {
    /**
     * 浮标事件回调
     *
     * @param code 事件码
     */
    void eventCode(int code);
}
