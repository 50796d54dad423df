/*
 * Reports a reward request: success or failure with a string, or cancellation.
 */
package com.brabevex.sdk.listener;

public interface GetRewardListener {
    void onSuccess(String s);

    void onFailure(String s);

    void onCancel();
}
