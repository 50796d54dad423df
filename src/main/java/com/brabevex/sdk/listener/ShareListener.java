/*
 * Reports a share action: success or failure with a string, or cancellation.
 */
package com.brabevex.sdk.listener;

public interface ShareListener {
    void onSuccess(String s);

    void onFailure(String s);

    void onCancel();
}
