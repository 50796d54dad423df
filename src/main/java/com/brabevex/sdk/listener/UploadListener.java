/*
 * Reports an upload outcome through success, failure or error callbacks, each carrying a string.
 */
package com.brabevex.sdk.listener;

public interface UploadListener {
    void onSuccess(String s);

    void onFailure(String s);

    void onError(String s);

}
