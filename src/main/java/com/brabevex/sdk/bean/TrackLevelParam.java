/*
 * Describes a role level report, built through Builder because the constructor is private. build
 * copies the level, role id and role name; the level is 0 if setLevel is never called. Only the
 * level has a getter.
 */
package com.brabevex.sdk.bean;

/**
 * 角色等级上报参数
 */
public final class TrackLevelParam {
    private int mLevel;
    private String mRoleId;
    private String mRoleName;

    private TrackLevelParam() {
    }

    public int getLevel() {
        return mLevel;
    }

    public static class Builder {
        private int mLevel;
        private String mRoleId;
        private String mRoleName;

        public Builder setLevel(int level) {
            mLevel = level;
            return this;
        }

        public Builder setRoleId(String roleId) {
            mRoleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            mRoleName = roleName;
            return this;
        }

        public TrackLevelParam build() {
            TrackLevelParam param = new TrackLevelParam();
            param.mLevel = mLevel;
            param.mRoleId = mRoleId;
            param.mRoleName = mRoleName;
            return param;
        }
    }
}
