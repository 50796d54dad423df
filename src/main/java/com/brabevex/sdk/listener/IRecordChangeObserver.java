/*
 * Called with the content observer's selfChange flag when recharge records change.
 */
package com.brabevex.sdk.listener;

/**
 * 充值记录变化回调
 */
public interface IRecordChangeObserver {

    void recordChange(boolean selfChange);
}
