/*
 * Hosts every SDK web page in one full-screen WebView and bridges it to native code. Page scripts
 * call the @JavascriptInterface methods of this activity, which is registered as H5API. Results
 * from the native sub-activities (text input, Facebook and Google login) are pushed back by
 * loading javascript:H5APICallBack.* URLs. createIntent stores the page type, which picks the URL
 * and decides how getEnvelopedData signs requests. startForPay parks the pay listener in a static
 * field until the page calls payResult.
 */
package com.brabevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.MethodTypeEnum;
import com.brabevex.sdk.manager.LogIOManager;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.JsonUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.brabevex.sdk.view.MyWebChromeClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 网页容器：登录、退出、用户中心、支付选择、社区、客服、消息中心页面都在这里打开。
 * 页面通过 "H5API" 调用原生功能，原生结果通过 javascript:H5APICallBack.* 回传页面。
 */
public class ContainerActivity extends Activity {
    private static final String TAG = "ContainerActivity";
    private static final String JS_CALLBACK = "javascript:H5APICallBack.";
    /**
     * These request codes keep the three sub-activity results apart in onActivityResult.
     */
    private static final int REQUEST_EDIT_TEXT = 1;
    private static final int REQUEST_FACEBOOK_LOGIN = 2;
    private static final int REQUEST_GOOGLE_LOGIN = 3;
    /**
     * FBLoginActivity 与 GoogleLoginActivity 登录成功的结果码
     */
    static final int RESULT_THIRD_LOGIN = 10012;
    /**
     * startForPay 传入的支付回调，支付选择页的结果交给它
     */
    private static GooglePayListener sPayListener;

    /**
     * Read once from the "type" extra in onCreate; finish and getEnvelopedData branch on it.
     */
    private MethodTypeEnum mType;
    private WebView mWebView;

    public static Intent createIntent(Context context, MethodTypeEnum type) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void startForPay(Activity activity, Intent intent, GooglePayListener listener) {
        sPayListener = listener;
        start(activity, intent);
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings have to be made before any content is set, so they come ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mType = (MethodTypeEnum) getIntent().getSerializableExtra("type");

        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // The pages rely on script for the H5API bridge and on DOM storage for their own state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Only methods marked @JavascriptInterface are reachable from page script under the name
        // H5API.
        mWebView.addJavascriptInterface(this, "H5API");
        setContentView(mWebView);

        //马甲包跳转时直接打开传入的网址
        String url = getIntent().getStringExtra("webUrl");
        // When the webUrl extra is missing or empty, the URL is derived from the page type
        // instead.
        if (TextUtils.isEmpty(url)) {
            url = UrlUtils.getSecondLevelUrlByMethodType(mType);
        }
        LogUtil.log(TAG, "loadUrl: " + url);
        mWebView.loadUrl(url);
    }

    /**
     * 登录页返回的用户信息
     */
    @JavascriptInterface
    public void login(final String userJson) {
        LogUtil.logH5API("login", userJson);
        // Bridge calls arrive on a WebView background thread, so finishing the activity and
        // calling the SDK are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish runs first, so for a login page LogIOManager's showing flag is already
                // cleared when the user is handed to the SDK.
                finish();
                GameSdk.HUOWU_SDK.setUser(JsonUtil.parseUser(userJson));
            }
        });
    }

    /**
     * 切换账号，没有用户信息时通知游戏切换账号
     */
    @JavascriptInterface
    public void switchAccount(final String userJson) {
        LogUtil.logH5API("switchAccount", userJson);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                GameSdk.HUOWU_SDK.switchLogin(JsonUtil.parseUser(userJson));
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        LogUtil.logH5API("logout", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                GameSdk.HUOWU_SDK.logout();
            }
        });
    }

    /**
     * 退出页确认退出游戏
     */
    @JavascriptInterface
    public void exitGame() {
        LogUtil.logH5API("exitGame", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                GameSdk.HUOWU_SDK.exit();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        LogUtil.logH5API("close", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 支付选择页的支付结果，code 为 ErrorEnum.NORNAL_SUCCESS_CODE 时成功
     */
    @JavascriptInterface
    public void payResult(final int code, final String msg) {
        LogUtil.logH5API("payResult", code + " " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                // The listener is taken and the static field cleared before the callback, so a
                // repeated payResult finds nothing. When no listener was parked, the result is
                // dropped after the page closes.
                GooglePayListener listener = sPayListener;
                sPayListener = null;
                if (listener == null) {
                    return;
                }
                // For example, code 0 goes to onSuccess, and any other code, such as 1002, goes to
                // onFail with the page's message.
                if (code == ErrorEnum.NORNAL_SUCCESS_CODE) {
                    listener.onSuccess(code, msg);
                } else {
                    listener.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 打开支付网页，htmlString 为网址或 html 内容
     */
    @JavascriptInterface
    public void openPayPage(String htmlString) {
        LogUtil.logH5API("openPayPage", htmlString);
        // The string is passed on unchanged; this page stays open underneath PayWebViewActivity.
        Intent intent = new Intent(this, PayWebViewActivity.class);
        intent.putExtra("htmlString", htmlString);
        startActivity(intent);
    }

    /**
     * 原生输入框，参数 {type, placeholder, visibility, minLength, maxLength, val}，
     * 输入结果通过 H5APICallBack.editContent 回传
     */
    @JavascriptInterface
    public void editText(String paramsJson) {
        LogUtil.logH5API("editText", paramsJson);
        // Missing keys fall back to the opt* defaults: empty strings, 0 for both lengths, and true
        // for visibility.
        JSONObject params = JsonUtil.getJsonObject(paramsJson);
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("type", params.optString("type"));
        intent.putExtra("placeholder", params.optString("placeholder"));
        intent.putExtra("visibility", params.optBoolean("visibility", true));
        intent.putExtra("minLength", params.optInt("minLength"));
        intent.putExtra("maxLength", params.optInt("maxLength"));
        intent.putExtra("val", params.optString("val"));
        // The typed text comes back under the editContent extra and is handled in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_EDIT_TEXT);
    }

    /**
     * Facebook 登录，结果通过 H5APICallBack.facebookLoginResult 回传
     */
    @JavascriptInterface
    public void facebookLogin() {
        LogUtil.logH5API("facebookLogin", "");
        startActivityForResult(new Intent(this, FBLoginActivity.class), REQUEST_FACEBOOK_LOGIN);
    }

    /**
     * Google 登录，结果通过 H5APICallBack.googleLoginResult 回传
     */
    @JavascriptInterface
    public void googleLogin() {
        LogUtil.logH5API("googleLogin", "");
        startActivityForResult(new Intent(this, GoogleLoginActivity.class), REQUEST_GOOGLE_LOGIN);
    }

    /**
     * 页面请求参数加上公共参数和签名；支付选择页按下单参数处理
     */
    @JavascriptInterface
    public String getEnvelopedData(String dataJson) {
        LogUtil.logH5API("getEnvelopedData", dataJson);
        // On the pay-select page, the order fields from the hwpay extra and the sessionId extra
        // are merged into the page's data and signed as an order. Every other page type gets the
        // common enveloping.
        Map<String, String> data = EnvelopedDataUtil.toHashMap(dataJson);
        if (mType == MethodTypeEnum.METHOD_TYPE_PAYSELECT) {
            PayParam payParam = getIntent().getParcelableExtra("hwpay");
            EnvelopedDataUtil.setPayData(payParam, data);
            data.put("sessionId", getIntent().getStringExtra("sessionId"));
            return EnvelopedDataUtil.toEnvelopedforPay(data, this);
        }
        return EnvelopedDataUtil.toEnveloped(data, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Results without data are ignored, as are results that arrive after onDestroy has cleared
        // the WebView.
        if (data == null || mWebView == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_TEXT && resultCode == RESULT_OK) {
            // JSONObject.quote turns the text into a quoted, escaped JS string literal, so input
            // such as a"b reaches editContent intact.
            mWebView.loadUrl(JS_CALLBACK + "editContent(" + JSONObject.quote(data.getStringExtra("editContent")) + ")");
        } else if (resultCode == RESULT_THIRD_LOGIN
                && (requestCode == REQUEST_FACEBOOK_LOGIN || requestCode == REQUEST_GOOGLE_LOGIN)) {
            // Both login activities return a token and a nickname in the same way; the request
            // code only decides which page callback receives the object.
            JSONObject result = new JSONObject();
            try {
                result.put("token", data.getStringExtra("token"));
                result.put("nickname", data.getStringExtra("nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String callback = requestCode == REQUEST_FACEBOOK_LOGIN ? "facebookLoginResult(" : "googleLoginResult(";
            // The JSON object's text is also a valid JS object literal, so it can be passed
            // straight in as the argument.
            mWebView.loadUrl(JS_CALLBACK + callback + result.toString() + ")");
        }
    }

    @Override
    public void finish() {
        //登录页关闭后才能再次打开登录
        if (mType == MethodTypeEnum.METHOD_TYPE_LOGIN) {
            LogIOManager.LOGIO_MANAGER.setShowingLoginUI(false);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after destroy, so a late onActivityResult returns early instead of
        // touching a destroyed WebView.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
