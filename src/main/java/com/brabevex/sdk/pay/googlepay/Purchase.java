/*
 * Parses one purchase JSON string in the constructor into read-only fields. It keeps the raw
 * string and its signature next to those fields, so callers can get the text exactly as it arrived
 * together with the signature that came with it.
 */
package com.brabevex.sdk.pay.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔谷歌内购订单：Play 返回的 INAPP_PURCHASE_DATA（JSON）及其签名。
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Malformed JSON throws JSONException. A missing field does not: optString gives an empty
     * string, and optLong and optInt give 0.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // The given string is stored rather than rebuilt from the JSONObject, so getOriginalJson
        // and toString return it unchanged.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
