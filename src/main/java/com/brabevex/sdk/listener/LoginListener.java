/*
 * Receives the login outcome as an integer state together with the login result bean.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.LoginBean;

/**
 * 登录监听
 */
public interface LoginListener {
    void loginListener(int state, LoginBean result);
}
