package com.tencent.smtt.sdk;

/**
 * 游戏页面（X5 WebView）使用的 WebChromeClient；X5 SDK 本身没有这个类，由本项目提供
 */
public class CustomWebChromeClient extends WebChromeClient {
}
