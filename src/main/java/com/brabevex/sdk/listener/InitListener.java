package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.LoginBean;

/**
 * 初始化完成回调
 */
public interface InitListener {
    /**
     * 初始化完成回调
     *
     * @param state 回调状态
     */
    void initListener(int state, String s);

    /**
     * Besides init state, also carries logout, account upgrade and switch-login events.
     */
    void outlog();

    // 账号升级后切换提示
    void accountUpgrade(LoginBean userData);

    // 切换到升级的账号
    void switchLogin(int code, LoginBean user);

}
