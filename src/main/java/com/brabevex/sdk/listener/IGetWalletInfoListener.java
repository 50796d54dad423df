/*
 * Delivers wallet information on success, or an error code and message on failure.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.WalletEntity;

public interface IGetWalletInfoListener {

    void getInfoSuccess(WalletEntity info);

    void getInfoFail(int code, String message);
}
