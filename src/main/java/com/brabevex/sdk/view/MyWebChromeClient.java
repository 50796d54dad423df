package com.brabevex.sdk.view;

import android.webkit.WebChromeClient;

/**
 * SDK 网页使用的 WebChromeClient（JS 弹框等由它交给系统默认处理）
 */
public class MyWebChromeClient extends WebChromeClient {
}
