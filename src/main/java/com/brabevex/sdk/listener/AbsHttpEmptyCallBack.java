/*
 * Ignores response data; subclasses handle only the empty-response and failure callbacks.
 */
package com.brabevex.sdk.listener;

public abstract class AbsHttpEmptyCallBack implements IHttpCallback {
    @Override
    public void onResponseDataBack(String json) {
    }
}
