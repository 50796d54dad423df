/*
 * Splits an HTTP exchange into three callbacks: response data, empty response, or request failure
 * with a code.
 */
package com.brabevex.sdk.listener;

public interface IHttpCallback {
    void onResponseDataBack(String json);

    void onResponseDataEmpty(String initStr);

    void onRequestFail(int errorCode, String errorString);
}
