/*
 * Immutable result of placing a wallet-pay order: the constructor sets the order info, order
 * number and wallet product id once.
 */
package com.brabevex.sdk.bean;

import android.text.TextUtils;

/**
 * 钱包支付下单结果
 */
public final class WallerProduct {
    private final String orderInfo;
    private final String orderNo;
    private final String wallerProductId;

    public WallerProduct(String orderInfo, String orderNo, String wallerProductId) {
        this.orderInfo = orderInfo;
        this.orderNo = orderNo;
        this.wallerProductId = wallerProductId;
    }

    /**
     * 三个值缺一即无效
     */
    public static boolean invalidEntity(WallerProduct product) {
        // Static and null-safe, so it can be called before any getter. A null product, or any null
        // or empty field, makes the product invalid; for example, an order with an orderNo but an
        // empty wallerProductId is rejected.
        return product == null
                || TextUtils.isEmpty(product.orderInfo)
                || TextUtils.isEmpty(product.orderNo)
                || TextUtils.isEmpty(product.wallerProductId);
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getWallerProductId() {
        return wallerProductId;
    }

    @Override
    public String toString() {
        return "WallerProduct{" +
                "orderInfo='" + orderInfo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", wallerProductId='" + wallerProductId + '\'' +
                '}';
    }
}
