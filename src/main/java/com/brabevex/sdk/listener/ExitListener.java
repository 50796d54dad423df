/*
 * Receives the exit result as one integer state through a single callback.
 */
package com.brabevex.sdk.listener;

/**
 * 退出 ExitListener
 */
public interface ExitListener {
    void ExitListener(int state);
}
