/*
 * Reports a switch fetch: success with the switch state, failure, or the getOpenCp callback.
 */
package com.brabevex.sdk.listener;

public interface ZOOMEYGetSwitchListener {
    // 获取开关成功
    void getSwitchSuccess(boolean isSwitchOn);

    // 获取开关失败
    void getSwitchFailed();

    void getOpenCp();
}
