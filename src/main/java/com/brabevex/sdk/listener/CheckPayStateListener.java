/*
 * Receives a payment result as one of three callbacks: success, cancel or failure.
 */
package com.brabevex.sdk.listener;

public interface CheckPayStateListener {
    // 支付成功
    void paySuccess();
    // 支付取消
    void payCancel();
    // 支付失败
    void payFail();
}
