/*
 * Signals a wallet step's outcome: plain success, or failure with a code and message.
 */
package com.brabevex.sdk.listener;

public interface IGoogleWalletListener {

    void success();

    void fail(int code, String message);
}
