/*
 * Reports wallet preparation, passing the prepared product on success or an error code and message
 * on failure.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.WallerProduct;

/**
 * 钱包预处理监听
 */
public interface IWalletPrepareListener {

    void successToPrepareWallet(WallerProduct payedOrders);

    void failToPrepareWallet(int code,String message);
}
