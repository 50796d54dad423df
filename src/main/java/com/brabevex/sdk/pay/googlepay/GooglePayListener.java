/*
 * Callback pair that GooglePayTools uses to report a purchase's final success or failure.
 */
package com.brabevex.sdk.pay.googlepay;

public interface GooglePayListener {
    void onSuccess(int requestCode, String msg);
    void onFail(int requestCode, String msg);
}
