/*
 * Lists network failure codes grouped by hundreds: 1xx arise while sending the request, 2xx while
 * reading or parsing the response, and 3xx are errors the server reports.
 */
package com.brabevex.sdk.constant;

/**
 * 网络请求错误码；RESPONSE_PARAMS_MISS ~ RESPONSE_CONVERSATION_INVALID 对应服务端 errorCode 1、2、4、8
 */
public enum NetErrorEnum {
    REQUEST_FAIL(100, "request failed"),
    REQUEST_EXCEPTION(101, "request exception"),
    REQUEST_EMPTY_URL(102, "empty url"),
    REQUEST_EMPTY_DATA(103, "empty request data"),
    RESPONSE_NO_SUCCESS(200, "response not successful"),
    RESPONSE_BODY_NULL(201, "response body is null"),
    RESPONSE_BODY_EMPTY(202, "response body is empty"),
    RESPONSE_BODY_PARSE_ERROR(203, "response body parse error"),
    RESPONSE_DATA_EMPTY(204, "response data is empty"),
    RESPONSE_DATA_PARSE_ERROR(205, "response data parse error"),
    /**
     * Each server code here is 300 plus the server's errorCode; for example, errorCode 8 maps to
     * 308 and errorCode 4 to 304. 399 stands apart as the undefined error.
     */
    RESPONSE_PARAMS_MISS(301, "params missing"),
    RESPONSE_SIGN_ERROR(302, "sign error"),
    RESPONSE_SYSTEM_ERROR(304, "server system error"),
    RESPONSE_CONVERSATION_INVALID(308, "session invalid"),
    RESPONSE_UNDEFINE_ERROR(399, "undefined error");

    private final int errorCode;
    private final String errorMsg;

    NetErrorEnum(int errorCode, String errorMsg) {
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
