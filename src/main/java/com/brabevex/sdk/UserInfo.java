package com.brabevex.sdk;

import android.text.TextUtils;

/**
 * 当前登录的用户，由 JsonUtil.parseUser 从登录页的结果生成
 */
public class UserInfo {
    private boolean loggedIn;   // true 表示游客账号（isTourists）
    private String userId;
    private String token;       // mobile
    private String sessionId;
    private int status;         // uid
    private String nickname;
    private String name;        // 实名

    /**
     * 有会话的用户才有效
     */
    public static boolean isValid(UserInfo user) {
        return user != null && !TextUtils.isEmpty(user.sessionId);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String name) {
        this.name = name;
    }
}
