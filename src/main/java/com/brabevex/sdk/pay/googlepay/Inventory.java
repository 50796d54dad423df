/*
 * Holds two sku-keyed maps, one of product details and one of owned purchases. The package-private
 * add methods fill them and callers read them by sku. A second entry for the same sku replaces the
 * first, and an unknown sku reads as null.
 */
package com.brabevex.sdk.pay.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询结果：已拥有（未消耗）的商品和所查商品的详情，以 sku 为键。
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
