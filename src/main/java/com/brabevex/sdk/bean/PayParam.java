/*
 * Carries the details of one payment order. Instances are built through the nested Builder, which
 * validates the required fields, and are passed between Android components as a Parcelable. The
 * constructors are private, so Builder.build and CREATOR are the only ways to get an instance. The
 * class has getters only, so a built PayParam does not change afterwards. writeToParcel and the
 * Parcel constructor must keep the same field order and types, because a Parcel is read back by
 * position and carries no field names.
 */
package com.brabevex.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class PayParam implements Parcelable {

    private 	     String mCpOrderNo;		    // 开发商订单编号，不能为空
    private 	     String mCustomInfo;	    // 透传信息 不能为空。建议做保留，没用的话，传空字符串。
    private 	     String mProductId;		    // 虚拟货币套餐ID 不能为空
    private 	     double mAmount;		    // 订单金额 不能为负
    private 	     String mSubject;		    // 商品名 不能为空
    private 	     String mRemark;		    // 详情  不能为空
    private          String mCurrencyNum;       // 货币单位 不能为空
    private          String mServerId;          // 服务器id 不能为空
    private          String mServerName;        // 服务器名 不能为空
    private          String mRoleId;            // 角色ID 不能为空
    private          String mRoleName;          // 角色名称 不能为空
    private          int mRoleLevel;            // 角色等级 不能为负
    private          String mGameName;          // 游戏名称 不能为空
    /**
     * Starts as the empty string. build overwrites it with the Builder's value, which is also ""
     * unless setCallinfo was called.
     */
    private          String mCallinfo = "";

    private PayParam() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Adding, removing or reordering a
     * field on only one side shifts every later read, so the later fields receive wrong data.
     */
    private PayParam(Parcel in) {
        mCpOrderNo = in.readString();
        mCustomInfo = in.readString();
        mProductId = in.readString();
        mAmount = in.readDouble();
        mSubject = in.readString();
        mRemark = in.readString();
        mCurrencyNum = in.readString();
        mServerId = in.readString();
        mServerName = in.readString();
        mRoleId = in.readString();
        mRoleName = in.readString();
        mRoleLevel = in.readInt();
        mGameName = in.readString();
        mCallinfo = in.readString();
    }

    public String getCallinfo() {
        return mCallinfo;
    }

    public String getCpOrderNo() {
        return mCpOrderNo;
    }

    public String getCustomInfo() {
        return mCustomInfo;
    }

    public String getProductId() {
        return mProductId;
    }

    public double getAmount() {
        return mAmount;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getRemark() {
        return mRemark;
    }

    public String getCurrencyNum() {
        return mCurrencyNum;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public int getRoleLevel() {
        return mRoleLevel;
    }

    public String getGameName() {
        return mGameName;
    }

    @Override
    public String toString() {
        return "PayParam{" +
                "cpOrderNo='" + mCpOrderNo + '\'' +
                ", customInfo='" + mCustomInfo + '\'' +
                ", productId='" + mProductId + '\'' +
                ", amount=" + mAmount +
                ", subject='" + mSubject + '\'' +
                ", remark='" + mRemark + '\'' +
                ", currencyNum='" + mCurrencyNum + '\'' +
                ", serverId='" + mServerId + '\'' +
                ", serverName='" + mServerName + '\'' +
                ", roleId='" + mRoleId + '\'' +
                ", roleName='" + mRoleName + '\'' +
                ", roleLevel=" + mRoleLevel +
                ", gameName='" + mGameName + '\'' +
                ", mCallinfo='" + mCallinfo + '}';
    }

    /**
     * The Parcelable contract requires this field. The system uses it to rebuild a PayParam from a
     * Parcel through the private Parcel constructor and to allocate typed arrays.
     */
    public static final Creator<PayParam> CREATOR = new Creator<PayParam>() {
        @Override
        public PayParam createFromParcel(Parcel in) {
            return new PayParam(in);
        }

        @Override
        public PayParam[] newArray(int size) {
            return new PayParam[size];
        }
    };

    /**
     * Returns 0 because the object holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCpOrderNo);
        dest.writeString(mCustomInfo);
        dest.writeString(mProductId);
        dest.writeDouble(mAmount);
        dest.writeString(mSubject);
        dest.writeString(mRemark);
        dest.writeString(mCurrencyNum);
        dest.writeString(mServerId);
        dest.writeString(mServerName);
        dest.writeString(mRoleId);
        dest.writeString(mRoleName);
        dest.writeInt(mRoleLevel);
        dest.writeString(mGameName);
        dest.writeString(mCallinfo);
    }

    /**
     * Collects order values through chained setters. Nothing is checked until build, so the
     * setters can be called in any order, and a later call for the same field replaces the earlier
     * value.
     */
    public static class Builder {
        private String mCpOrderNo;
        private String mCustomInfo;
        private String mProductId;
        private double mAmount;
        private String mSubject;
        private String mRemark;
        private String mCurrencyNum;
        private String mServerId;
        private String mServerName;
        private String mRoleId;
        private String mRoleName;
        private int mRoleLevel;
        private String mGameName;
        private String mCallinfo = "";

        public Builder setCpOrderNo(String cpOrderNo) {
            mCpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setCustomInfo(String customInfo) {
            mCustomInfo = customInfo;
            return this;
        }

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        public Builder setAmount(double amount) {
            mAmount = amount;
            return this;
        }

        public Builder setSubject(String subject) {
            mSubject = subject;
            return this;
        }

        public Builder setRemark(String remark) {
            mRemark = remark;
            return this;
        }

        public Builder setCurrencyNum(String currencyNum) {
            mCurrencyNum = currencyNum;
            return this;
        }

        public Builder setServerId(String serverId) {
            mServerId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            mServerName = serverName;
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

        public Builder setRoleLevel(int roleLevel) {
            mRoleLevel = roleLevel;
            return this;
        }

        public Builder setGameName(String gameName) {
            mGameName = gameName;
            return this;
        }

        public Builder setCallinfo(String callinfo) {
            mCallinfo = callinfo;
            return this;
        }

        /**
         * Validates first and throws IllegalArgumentException if any required field is missing or
         * out of range, then copies every field into a new PayParam. The Builder can be reused,
         * and each call to build produces a separate instance.
         */
        public PayParam build() {
            PayParam payParam = new PayParam();
            if (checkInvalid())
                throw new IllegalArgumentException("除了CallInfo属性外，其他属性都是必填的");

            payParam.mCpOrderNo = mCpOrderNo;
            payParam.mCustomInfo = mCustomInfo;
            payParam.mProductId = mProductId;
            payParam.mAmount = mAmount;
            payParam.mSubject = mSubject;
            payParam.mRemark = mRemark;
            payParam.mCurrencyNum = mCurrencyNum;
            payParam.mServerId = mServerId;
            payParam.mServerName = mServerName;
            payParam.mRoleId = mRoleId;
            payParam.mRoleName = mRoleName;
            payParam.mRoleLevel = mRoleLevel;
            payParam.mGameName = mGameName;
            payParam.mCallinfo = mCallinfo;

            return payParam;
        }

        /**
         * Returns true on the first rule that fails. Strings must be non-null and non-empty,
         * except mCustomInfo, which is only checked for null, so "" is accepted. mAmount and
         * mRoleLevel must not be negative: 0 passes, while an amount of -0.01 or a level of -1
         * fails. mCallinfo is not checked at all, not even for null.
         */
        private boolean checkInvalid() {
            // CallInfo是选填参数
            return TextUtils.isEmpty(mCpOrderNo) ||
                    mCustomInfo == null ||
                    TextUtils.isEmpty(mProductId) ||
                    mAmount < 0 ||
                    TextUtils.isEmpty(mSubject) ||
                    TextUtils.isEmpty(mRemark) ||
                    TextUtils.isEmpty(mCurrencyNum) ||
                    TextUtils.isEmpty(mServerId) ||
                    TextUtils.isEmpty(mServerName) ||
                    TextUtils.isEmpty(mRoleId) ||
                    TextUtils.isEmpty(mRoleName) ||
                    mRoleLevel < 0 ||
                    TextUtils.isEmpty(mGameName);
        }
    }
}
