/*
 * Holds the server and role identity of a game character. It is created through RoleBuilder, which
 * rejects any null or empty value when building. The constructor is private, so RoleBuilder.build
 * is the only way to get an instance, but the public setters can change the fields afterwards
 * without any check.
 */
package com.brabevex.sdk.bean;

import android.text.TextUtils;

public final class RoleBean {
    // 游戏内服务器id 必填
    private String mServerId;
    // 角色Id 必填
    private String mRoleId;
    // 角色名称 必填
    private String mRoleName;
    // 角色等级 必填
    private String mRoleLevel;

    private RoleBean() {
    }

    public String getServerId() {
        return mServerId;
    }

    /**
     * Unlike the other setters, this one returns the bean, so calls can be chained.
     */
    public RoleBean setServerId(String serverId) {
        mServerId = serverId;
        return this;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public static final class RoleBuilder {
        private String mRoleid;
        private String mRolelevel;
        private String mRolename;
        private String mServerId;

        public RoleBuilder setMroleid(String mroleid) {
            this.mRoleid = mroleid;
            return this;
        }

        public RoleBuilder setMroleName(String mrolename) {
            this.mRolename = mrolename;
            return this;
        }

        public RoleBuilder setMrolelevel(String mrolelevel) {
            this.mRolelevel = mrolelevel;
            return this;
        }

        public RoleBuilder setServerId(String serverId) {
            mServerId = serverId;
            return this;
        }

        /**
         * The fields are copied before checkInvalid runs. If the check fails, the half-filled bean
         * is dropped and IllegalArgumentException is thrown, so a caller never receives it.
         */
        public RoleBean build() {
            RoleBean roleBean = new RoleBean();
            roleBean.mRoleName = this.mRolename;
            roleBean.mRoleId = this.mRoleid;
            roleBean.mRoleLevel = this.mRolelevel;
            roleBean.mServerId = mServerId;
            if (checkInvalid()) {
                throw new IllegalArgumentException("所有参数不能为空");
            }
            return roleBean;
        }

        /**
         * The role level is a String here and is only checked for being non-empty, so a value such
         * as "abc" passes.
         */
        private boolean checkInvalid() {
            return TextUtils.isEmpty(mRoleid) ||
                    TextUtils.isEmpty(mRolename) ||
                    TextUtils.isEmpty(mRolelevel) ||
                    TextUtils.isEmpty(mServerId);
        }
    }

}
