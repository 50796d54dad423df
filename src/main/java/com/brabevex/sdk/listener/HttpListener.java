/*
 * Receives an HTTP result: the JSON body on success, or a string on failure.
 */
package com.brabevex.sdk.listener;

public interface HttpListener {
    void succeed(String json);

    void fail(String s);
}
