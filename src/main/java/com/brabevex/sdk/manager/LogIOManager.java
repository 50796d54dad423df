/*
 * Holds login state in one enum instance and picks the web page the login screen loads. login
 * records the listener and, when the caller's check passed, opens ContainerActivity in login mode.
 * getWebUrl combines the saved accounts, a stored first-login preference and the flags kept here
 * to choose between index.html and index2.html.
 */
package com.brabevex.sdk.manager;

import android.app.Activity;

import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.MethodTypeEnum;
import com.brabevex.sdk.listener.LoginListener;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.UrlUtils;

public  enum  LogIOManager {

    LOGIO_MANAGER;
    private boolean isShowingLoginUI  = false;
    private LoginListener mLoginListener;
    private boolean isLogout = false;
    private boolean isOnLine = false;
    /**
     * Counts launched logins for the life of the process; any value above zero forces getWebUrl to
     * the home page.
     */
    private int mLoginCount;

    public boolean isShowingLoginUI() {
        return isShowingLoginUI;
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    public void setLogout(boolean logout) {
        this.isLogout = logout;
    }

    public void setShowingLoginUI(boolean isShowingLoginUI) {
        this.isShowingLoginUI = isShowingLoginUI;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    /**
     * The listener is stored even when isVerified is false and no login screen opens. A launched login
     * clears the logout flag, marks the login UI as showing and bumps mLoginCount, which nothing
     * here resets.
     */
    public void login(Activity activity, boolean isVerified, LoginListener loginListener) {

        LogUtil.log("login", "ExampleSdk login !");
        this.mLoginListener = loginListener;
        if (isVerified) {
            setLogout(false);
            setShowingLoginUI(true);
            ContainerActivity.start(activity, ContainerActivity.createIntent(activity, MethodTypeEnum.METHOD_TYPE_LOGIN));
            mLoginCount++;
        } else {
            LogUtil.log("login", "\u767b\u5f55\u57fa\u7840\u6821\u9a8c\u5931\u8d25");
        }

    }


    public String getWebUrl() {

        boolean hasAccounts = Constant.maccountMain.getSize() != 0;
        // The preference defaults to true when it was never saved.
        boolean isFirstLogin = (Boolean) SharedPreferencesUtil.getData("fristlogin", true);
        //是否第一次切换“界面一”到“界面二”
        boolean isChangePage = hasAccounts && isFirstLogin;

        String homePage = UrlUtils.getFirstLevelUrlFromServer("index.html");
        String accountSwitch = UrlUtils.getFirstLevelUrlFromServer("index2.html");
        // With accounts saved, "fristlogin" false, no logout and a count of 0, this is
        // index2.html. Setting isLogout or making one login flips it to index.html, and with no
        // accounts the result is always index.html.
        String webUrl = hasAccounts ? accountSwitch : homePage;
        boolean isGotoHome = isChangePage || isLogout || mLoginCount > 0;
        webUrl = isGotoHome ? homePage : webUrl;
        LogUtil.log("HWSDK", "login->webUrl = " + webUrl);
        return webUrl;
    }

}
