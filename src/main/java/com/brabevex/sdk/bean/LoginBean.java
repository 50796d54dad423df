/*
 * Carries the logged-in user's mobile, uid, user name and session id as handed to the game. mobile
 * has a setter but no getter, so it shows up only in toString, which also prints the session id.
 */
package com.brabevex.sdk.bean;

/**
 * 登录成功后交给游戏的用户数据
 */
public final class LoginBean {
    private String mobile;
    private int uid;
    private String userName;
    private String sessionId;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "mobile='" + mobile + '\'' +
                ", uid=" + uid +
                ", userName='" + userName + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
