/*
 * Gives the game its static SDK entry points. init first checks the manifest parameters that the
 * Application loaded into Constant.iParam, and only then starts GameSdk.HUOWU_SDK. Every other
 * method passes its arguments unchanged to that same singleton. The lifecycle methods are meant to
 * be called from the host activity's matching callbacks, so the SDK sees those events in the same
 * order the activity does.
 */
package com.brabevex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.RoleBean;
import com.brabevex.sdk.bean.ShareParam;
import com.brabevex.sdk.bean.TrackLevelParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.listener.ExitListener;
import com.brabevex.sdk.listener.InitListener;
import com.brabevex.sdk.listener.LoginListener;
import com.brabevex.sdk.listener.ShareListener;
import com.brabevex.sdk.listener.ZOOMEYGetSwitchListener;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;
import com.brabevex.sdk.utils.LogUtil;

/**
 * 对游戏公开的 SDK 入口，全部交给 GameSdk.HUOWU_SDK
 */
public class GameCenter {

    /**
     * 初始化；清单文件中的 sdk 参数不完整时回调 initListener(0, msg)
     */
    public static void init(Activity activity, InitListener initListener) {
        // iParam is null when the manifest meta-data could not be read. Both a null and an
        // incomplete set fail with code 0 and return at once, so GameSdk is never initialised and
        // later calls run against an uninitialised SDK.
        if (Constant.iParam == null || !Constant.iParam.isSdkParamComplete()) {
            LogUtil.log("GameCenter", "sdk参数不完整: " + Constant.iParam);
            initListener.initListener(0, "sdk params in AndroidManifest.xml are incomplete");
            return;
        }
        GameSdk.HUOWU_SDK.initSdk(activity, initListener);
    }

    public static void login(LoginListener loginListener) {
        GameSdk.HUOWU_SDK.login(loginListener);
    }

    /**
     * The game-facing name pay maps to hwPay; the listener receives the final success or failure
     * of the purchase.
     */
    public static void pay(PayParam payParam, GooglePayListener listener) {
        GameSdk.HUOWU_SDK.hwPay(payParam, listener);
    }

    public static void logout() {
        GameSdk.HUOWU_SDK.logout();
    }

    public static void exit(ExitListener exitListener) {
        GameSdk.HUOWU_SDK.exit(exitListener);
    }

    public static void trackLevel(TrackLevelParam trackLevelParam) {
        GameSdk.HUOWU_SDK.trackLevel(trackLevelParam);
    }

    public static void fbShare(ShareParam shareParam, ShareListener listener) {
        GameSdk.HUOWU_SDK.fbShare(shareParam, listener);
    }

    public static void recordRoleInfo(RoleBean roleBean) {
        GameSdk.HUOWU_SDK.recordRoleInfo(roleBean);
    }

    public static void getSwitch(Activity activity, ZOOMEYGetSwitchListener listener) {
        GameSdk.HUOWU_SDK.getSwitchConfig(activity, listener);
    }

    /**
     * The host must forward every result here, because sub-flows started by the SDK read their
     * outcome from it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSdk.HUOWU_SDK.onActivityResult(requestCode, resultCode, data);
    }

    public static void onResume() {
        GameSdk.HUOWU_SDK.onResume();
    }

    public static void onPause() {
        GameSdk.HUOWU_SDK.onPause();
    }

    public static void onStart() {
        GameSdk.HUOWU_SDK.onStart();
    }

    public static void onRestart() {
        GameSdk.HUOWU_SDK.onRestart();
    }

    public static void onDestroy() {
        GameSdk.HUOWU_SDK.onDestroy();
    }
}
