/*
 * Describes a Facebook share. The constructor is private, so instances come only from Builder.
 * build copies the builder's fields into a new object, so changing the builder later doesn't alter
 * a param that is already built. The builder has no setters for the screenshot file or path, so
 * both stay null in every param it builds.
 */
package com.brabevex.sdk.bean;

import java.io.File;

/**
 * Facebook 分享参数。没有截图文件或路径时 FbShareUtil 自己截屏。
 */
public final class ShareParam {
    private File mScreenShotFile;
    private String mScreenShotFilePath;
    private String mShareEvent;      // 分享事件
    private String mShareCallinfo;   // 领奖透传信息
    private String mServerId;
    private String mRoleId;
    private String mRoleName;

    private ShareParam() {
    }

    public File getScreenShotFile() {
        return mScreenShotFile;
    }

    public String getScreenShotFilePath() {
        return mScreenShotFilePath;
    }

    public String getShareEvent() {
        return mShareEvent;
    }

    public String getShareCallinfo() {
        return mShareCallinfo;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    @Override
    public String toString() {
        return "ShareParam{" +
                "screenShotFile=" + mScreenShotFile +
                ", screenShotFilePath='" + mScreenShotFilePath + '\'' +
                ", shareEvent='" + mShareEvent + '\'' +
                ", shareCallinfo='" + mShareCallinfo + '\'' +
                ", serverId='" + mServerId + '\'' +
                ", roleId='" + mRoleId + '\'' +
                ", roleName='" + mRoleName + '\'' +
                '}';
    }

    /**
     * Each setter returns the builder so calls can be chained, for example new
     * Builder().setRoleId("r1").setServerId("s1").build(); fields that are never set stay null.
     */
    public static class Builder {
        private String mShareEvent;
        private String mShareCallinfo;
        private String mServerId;
        private String mRoleId;
        private String mRoleName;

        public Builder setRoleId(String roleId) {
            mRoleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            mRoleName = roleName;
            return this;
        }

        public Builder setServerId(String serverId) {
            mServerId = serverId;
            return this;
        }

        public Builder setShareEvent(String shareEvent) {
            mShareEvent = shareEvent;
            return this;
        }

        public Builder setShareCallinfo(String shareCallinfo) {
            mShareCallinfo = shareCallinfo;
            return this;
        }

        /**
         * Each call creates a fresh ShareParam, so one builder can produce several independent
         * params.
         */
        public ShareParam build() {
            ShareParam param = new ShareParam();
            param.mShareEvent = mShareEvent;
            param.mShareCallinfo = mShareCallinfo;
            param.mServerId = mServerId;
            param.mRoleId = mRoleId;
            param.mRoleName = mRoleName;
            return param;
        }
    }
}
