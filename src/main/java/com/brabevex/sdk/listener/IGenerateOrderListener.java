/*
 * Reports order generation, passing the product on success or a code and message on failure.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.WallerProduct;

public interface IGenerateOrderListener {

    void generateSuccess(WallerProduct product);

    void generateFail(int code, String message);
}
