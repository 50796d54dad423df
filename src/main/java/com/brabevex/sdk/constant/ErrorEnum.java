/*
 * Lists the SDK's own failure codes with their English messages. Codes in the 1000s cover order,
 * init and tracking checks; codes in the 2000s cover the wallet app and Google Play services.
 */
package com.brabevex.sdk.constant;

/**
 * SDK 内部错误码（非网络错误）
 */
public enum ErrorEnum {
    ORDER_INFO_MISS(1001, "order info or order number missing"),
    NO_MATCH_PAYWAY(1002, "no matching pay way"),
    INIT_PARAMS_IS_NULL(1003, "init params must not be null"),
    TRACK_STATUS_ERROR(1004, "track report not accepted"),
    MORNING_WALLETPAY_UNINSTALL(2001, "wallet app not installed"),
    MORNING_WALLETPAY_RECORD_PRODUCT_ERROR(2002, "failed to record the order in the wallet app"),
    MORNING_WALLETPAY_NO_CONFIG_ERROR(2003, "no wallet config"),
    MORNING_WALLETPAY_COMPONENT_ERROR(2004, "failed to launch the wallet app"),
    GOOGLE_SERVIVE_UNAVAILABLE(2005, "google play services unavailable");

    /** 服务端未返回 errorCode 时的默认值 */
    public static final int DEFAULT_ERROR_CODE = -1;
    /** 服务端 errorCode 为 0 表示成功 */
    public static final int NORNAL_SUCCESS_CODE = 0;

    /**
     * Each constant carries a fixed code and message, read through the getters. The plain int
     * constants above stay outside the enum values so they compare directly with server ints.
     */
    private final int errorCode;
    private final String errorMsg;

    ErrorEnum(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
