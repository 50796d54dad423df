/*
 * Holds the logged-in user built from the login page's result. Validity rests only on the session
 * id, so a user that has a uid and nickname but no sessionId still counts as not logged in.
 */
package com.brabevex.sdk;

import android.text.TextUtils;

/**
 * 当前登录的用户，由 JsonUtil.parseUser 从登录页的结果生成
 */
public class UserInfo {
    /**
     * Set from the page's isTourists flag; false for a normal account.
     */
    private boolean tourist;    // true 表示游客账号（isTourists）
    private String userId;
    private String mobile;
    private String sessionId;
    private int uid;
    private String nickname;
    private String name;        // 实名

    /**
     * 有会话的用户才有效
     */
    public static boolean isValid(UserInfo user) {
        // Static so that callers can pass null safely: a null user, or a null or empty sessionId,
        // gives false.
        return user != null && !TextUtils.isEmpty(user.sessionId);
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    /**
     * userId and name have setters but no getters, so nothing here reads them back.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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
