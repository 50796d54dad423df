package com.brabevex.sdk.listener;

/**
 * 登出监听
 */
public interface OutlogListener {
    /**
     * 登出回调
     *
     * @param state 回调状态
     */
    void outlogListener(int state);
}
