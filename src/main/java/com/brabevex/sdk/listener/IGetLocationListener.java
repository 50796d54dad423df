package com.brabevex.sdk.listener;

/**
 * Only location failures are reported here, each with a code and message.
 */
public interface IGetLocationListener {

    /**
     * 定位错误回调
     *
     * @param code    错误码
     * @param message 错误信息
     * */
    void onReceiveLocationFail(int code, String message);
}
