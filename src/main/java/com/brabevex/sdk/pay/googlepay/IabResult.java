/*
 * Carries a billing call's result code with its message; isSuccess compares the code with
 * IabHelper.BILLING_RESPONSE_RESULT_OK and isFailure negates it, so every other code counts as
 * failure.
 */
package com.brabevex.sdk.pay.googlepay;

/**
 * 谷歌支付操作的结果：0 为成功，其他为 Play 的返回码或 IabHelper 的错误码（-1000 以下）。
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
