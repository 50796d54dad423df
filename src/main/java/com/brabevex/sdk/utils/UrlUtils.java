/*
 * Builds the URLs the SDK loads: HTTPS API endpoints whose host depends on Constant.isOnline, file
 * URLs into the hot-update folder or the app's assets, and remote page URLs joined to the shared
 * htmlUrl base. getSecondLevelUrlByMethodType maps each SDK action to its remote page, reading the
 * current user to choose the tourist or full user centre.
 */
package com.brabevex.sdk.utils;

import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.MethodTypeEnum;
import com.brabevex.sdk.manager.LogIOManager;

import java.io.File;

public final class UrlUtils {
    private static final String HTTP_PROTOCOL = "https://";


    private static final String sTestFeatureUrl = "test-feature.example";
    private static final String sTestPayUrl = "test-pay.example";
    private static final String sTestVest = "203.0.113.10:8088";

    /**
     * When Constant.isOnline is false the fixed test host is used; otherwise the host comes from
     * Constant.iParam, which must be set by then.
     */
    public static String hostUrl()
    {
        return HTTP_PROTOCOL + (Constant.isOnline ? Constant.iParam.getFeatureUrl() : sTestFeatureUrl);
    }
    private static String getPayUrl()
    {
        return HTTP_PROTOCOL + (Constant.isOnline ? Constant.iParam.getPayUrl() : sTestPayUrl);
    }
    private static String getVestUrl(){
        return HTTP_PROTOCOL + (Constant.isOnline ? Constant.iParam.getVestUrl() : sTestVest);
    }


    public static String getVestApiUrl(){
        // Host and path are joined as they are, with no check for a slash already ending the host.
        return getVestUrl() + "/api/config/launch";
    }

    /**
     * 功能接口地址
     */
    public static String featuresApiUrl() {
        return hostUrl() + "/api.php";
    }
    public static String payApiUrl()
    {
        return getPayUrl() + "/api.php";
    }

    /**
     * 热更新本地一级页面
     */
    public static String getOnelevelUrl(String url) {
        return "file:///" + Constant.DIST_PATH + File.separator + Constant.DIST_NAME
                + File.separator + url;
    }

    /**
     * 热更新本地二级页面
     */
    public static String getTwolevelUrl(String url) {
        return "file:///" + Constant.DIST_PATH + File.separator + Constant.DIST_NAME
                + File.separator + "html" + File.separator + url;
    }


    /**
     * 远程url一级页面
     */
    public static String getFirstLevelUrlFromServer(String url) {
        // No separator is inserted, so htmlUrl has to end with its own slash for the page name to
        // form a valid path.
        return htmlUrl + url;
    }

    /**
     * 远程url二级页面
     */
    public static String getSecondLevelUrlFromServer(String url) {
        return htmlUrl + "html/" + url;
    }

    /**
     * 新版本本地一级页面, 使用asset目录下的本地资源
     */
    public static String getNewUrlOnevel(String url) {
        return "file:///android_asset/dist/" + url;
    }

    /**
     * 新版本本地二级页面, 使用asset目录下的本地资源
     */
    public static String getNewUrlTwolevel(String url) {
        return "file:///android_asset/dist/html/" + url;
    }

    /**
     * Remote page base shared by both server URL builders; it is public, assigned outside this
     * class, and null until then.
     */
    public static String htmlUrl = null;

    /**
     * Only the listed types produce a URL; any other value returns null, and a null type throws
     * when the switch reads it.
     */
    public static String getSecondLevelUrlByMethodType(MethodTypeEnum type) {
        String url = null;
        switch (type) {
            case METHOD_TYPE_LOGIN:
                // Login is the one case that does not build on htmlUrl; its address comes from
                // LogIOManager.
                url = LogIOManager.LOGIO_MANAGER.getWebUrl();
                break;
            case METHOD_TYPE_EXIT:
                url = getSecondLevelUrlFromServer("close_app.html");
                break;
            case METHOD_TYPE_USERCENTER:
                // Tourist accounts get a separate user-centre page from full accounts.
                if(GameSdk.HUOWU_SDK.getUser().isTourist()) {
                    url = getSecondLevelUrlFromServer("tourist_userCenter.html");
                }else {
                url = getSecondLevelUrlFromServer("big_userCenter.html");
                }
                break;
            case METHOD_TYPE_PAYSELECT:
                url = getSecondLevelUrlFromServer("selectPay.html");
                break;
            case METHOD_TYPE_COMMUNITY:
                url = getSecondLevelUrlFromServer("goCommunity.html");
                break;
            case METHOD_TYPE_CUSTOMER:
                url = getSecondLevelUrlFromServer("goCustomerService.html");
                break;
            case METHOD_TYPE_MSG_CENTER:
                url = getSecondLevelUrlFromServer("news.html");
                break;
        }
        return url;
    }
}
