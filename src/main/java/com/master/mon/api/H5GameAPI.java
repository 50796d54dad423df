/*
 * Declares the nine operations a game page can invoke; structured arguments arrive as strings,
 * while trackLevel takes an int.
 */
package com.master.mon.api;

/**
 * 游戏页面通过 JavaScript 接口 "H5GameAPI" 调用的方法，结果以 javascript:H5GameCallBack.* 回传
 */
public interface H5GameAPI {
    void login();

    void pay(String payParams);

    void logout();

    void exit();

    void trackLevel(int level);

    void initSDK();

    void fbShare(String shareParamsString);

    void trackRoleInfo(String roleInfoString);

    void getGameConfig();
}
