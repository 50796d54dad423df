/*
 * Holds the name of the SDK's shared-preference file, the keys stored in it, and tags naming the
 * value types String, Integer, Boolean, FLOAT and Long. Keys cover permission and install-report
 * flags, the located country, login and upload states, feature switches and the data report type.
 * Each key string, not its constant name, is what is looked up.
 */
package com.brabevex.sdk.constant;

public interface SharePreferenceConstant {

    /**
     * The value is the preferences file name exactly as written, so any reader must use this same
     * string.
     */
    String OVERSEASSDK_SETTING = "overseasdk_settting";//海外sdk配置

    /*权限校验标识*/
    String KEY_PERMISSION_IF_HAS_REQUEST = "permission_if_has_request";

    /*设备信息上报标识*/
    String KEY_SEND_APP_INSTALL ="send_app_install";

    //数据类型
    String STRING = "String";
    String INTEGER = "Integer";
    String BOOLEAN = "Boolean";
    String FLOAT = "FLOAT";
    String LONG = "Long";

    /*获取国家code*/
    String KEY_LOCATION_COUNTRY_CODE = "location_country_code";
    String KEY_LOCATION_COUNTRY_NAME = "location_country_name";

    String KEY_FIRST_LOGIN = "fristlogin"; //首次登录状态
    String KEY_DIST_VERSION = "dist_version";  // 被分包版本
    String KEY_LOCATION_UPLOAD_STATE = "location_upload_state"; //  定位上传情况
    String KEY_CONTANCTS_UPLOADED = "contacts_uploaded"; //通讯录上传状态
    String KEY_FBAPPID="fbappid";
    //接口开关
    String KEY_SW_CLOSE="sw_close";
    String KEY_SW_GOOGLE="sw_google";
    String KEY_SW_BALL="sw_ball";
    String KEY_SW_COUNTRY="sw_country";  // 是否允许切换地区
    String KEY_SW_COMMUNITY="sw_community";  // 是否显示社区
    String KEY_SW_MSGBALL="sw_msgball";
    String KEY_SW_CUSTOMER="sw_customer";
    String KEY_SW_CONFIRM="sw_confirm";
    String KEY_SW_FACEBOOK="sw_facebook";
    String KEY_SW_LOGIN_REAL_NAME="sw_loginRealName";
    String KEY_SW_QUICKGAME="sw_quickGame"; // 快速进入游戏
    /**
     * Unlike most keys here, this value is uppercase, and it must be matched with that exact case.
     */
    String KEY_IS_SHOW_CONTENT="IS_SHOW_CONTENT";//内容显示
    String KEY_DATA_REPORT_TYPE = "data_report_type";    //数据上报类型
}
