/*
 * Carries a result made of an int error code and an AddOrderBean payload, read and written through
 * plain getters and setters and printed together by toString.
 */
package com.brabevex.sdk.bean;

public final class AddOrderResult {
private int errorCode;
private AddOrderBean data;

public int getErrorCode() {
    return errorCode;
}

public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
}

public AddOrderBean getData() {
    return data;
}

public void setData(AddOrderBean data) {
    this.data = data;
}

@Override
public String toString() {
    return "AddOrderResult{" +
            "errorCode=" + errorCode +
            ", data=" + data +
            '}';
}
}
