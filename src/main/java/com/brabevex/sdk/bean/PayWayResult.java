/*
 * Carries an int error code and a PayWayBean payload through plain getters and setters; toString
 * prints the payload inside single quotes.
 */
package com.brabevex.sdk.bean;

public final class PayWayResult {
private int errorCode;
private PayWayBean data;

public int getErrorCode() {
    return errorCode;
}

public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
}

public PayWayBean getData() {
    return data;
}

public void setData(PayWayBean data) {
    this.data = data;
}

@Override
public String toString() {
    return "PayWayResult{" +
            "errorCode=" + errorCode +
            ", data='" + data + '\'' +
            '}';
}
}
