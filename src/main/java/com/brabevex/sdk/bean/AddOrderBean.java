/*
 * Carries orderInfo and orderNo with no setters or getters; toString prints both.
 */
package com.brabevex.sdk.bean;

/**
 * addOrderInfo 返回的 data
 */
public final class AddOrderBean {
    private String orderInfo;
    private String orderNo;

    @Override
    public String toString() {
        return "AddOrderBean{" +
                "orderInfo='" + orderInfo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }
}
