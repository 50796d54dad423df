/*
 * Reports whether a wallet order was launched, passing the product or an error code and message.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.WallerProduct;

/**
 * 钱包订单发起监听
 */
public interface IWalletLaunchListener {

    void successToLaunch(WallerProduct product);

    void failToLaunch(int code, String message);
}
