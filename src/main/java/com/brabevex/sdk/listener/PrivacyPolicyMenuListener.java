/*
 * Receives the privacy policy information when the menu screen is confirmed.
 */
package com.brabevex.sdk.listener;

import com.brabevex.sdk.bean.PrivacyPolicy;

public interface PrivacyPolicyMenuListener {
    /**
     * 菜单界面确定回调
     *
     * @param privacyPolicy 信息
     */
    void onClickPositive(PrivacyPolicy privacyPolicy);
}
