/*
 * Maps the wallet app's integer order states to enum values through parseByValue.
 */
package com.brabevex.sdk.constant;

/**
 * 钱包应用订单表里的订单状态（orderState）
 */
public enum PayEnum {
    PREPARE(0),
    PAYING(1),
    SUCCESS(2),
    CANCEL(3),
    FAIL(4);

    private final int value;

    PayEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 未知的值按支付中处理
     */
    public static PayEnum parseByValue(int value) {
        // For example, 2 gives SUCCESS, while 7 or -1 falls back to PAYING, so an unknown state is
        // never treated as finished.
        for (PayEnum payEnum : values()) {
            if (payEnum.value == value) {
                return payEnum;
            }
        }
        return PAYING;
    }
}
