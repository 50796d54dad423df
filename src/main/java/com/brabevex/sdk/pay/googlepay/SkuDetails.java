/*
 * Wraps one product-details JSON entry and keeps only its productId as the sku. A missing
 * productId gives an empty sku, and malformed JSON throws JSONException.
 */
package com.brabevex.sdk.pay.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：Play 的 DETAILS_LIST 中的一项（JSON）。
 */
public class SkuDetails {
    private final String mSku;

    public SkuDetails(String json) throws JSONException {
        mSku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
