package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.PrivacyPolicy;

/**
 * Either a parsed PrivacyPolicy on success, or a code and message on failure.
 */
public interface GetPrivacyPolicyListener {
    /**
     * 获取信息成功后回调
     *
     * @param privacyPolicy 信息
     */
    void getPrivacyPolicySuccess(PrivacyPolicy privacyPolicy);

    /**
     * 获取信息失败后回调
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void getPrivacyPolicyFail(int code, String message);
}
