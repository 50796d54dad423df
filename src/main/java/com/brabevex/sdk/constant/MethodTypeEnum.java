/*
 * Names the pages ContainerActivity can open; the value picks the page URL and gives login and
 * pay-select pages their own handling.
 */
package com.brabevex.sdk.constant;

/**
 * ContainerActivity 打开的页面类型
 */
public enum MethodTypeEnum {
    METHOD_TYPE_LOGIN,
    METHOD_TYPE_EXIT,
    METHOD_TYPE_USERCENTER,
    METHOD_TYPE_PAYSELECT,
    METHOD_TYPE_COMMUNITY,
    METHOD_TYPE_CUSTOMER,
    METHOD_TYPE_MSG_CENTER
}
