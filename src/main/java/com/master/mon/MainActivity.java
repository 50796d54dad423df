/*
 * Hosts an HTML5 game in a full-screen WebView and connects its JavaScript to the native game SDK.
 * Startup first handles permissions, then asks the SDK for a switch. On success it fetches the
 * game address from the server, remembers its host and loads it. The page calls the methods
 * exposed as H5GameAPI (login, pay, share, tracking, exit). Each result is pushed back by loading
 * a javascript: URL that calls a function on H5GameCallBack. Login state lives in hwLoginBean and
 * initialization state in ifHasInit, both shared between the SDK listeners and these bridge
 * methods.
 */
package com.master.mon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.master.mon.api.H5GameAPI;
import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.GameCenter;
import com.brabevex.sdk.bean.LoginBean;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.RoleBean;
import com.brabevex.sdk.bean.ShareParam;
import com.brabevex.sdk.bean.TrackLevelParam;
import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.ExitListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.InitListener;
import com.brabevex.sdk.listener.LoginListener;
import com.brabevex.sdk.listener.ShareListener;
import com.brabevex.sdk.listener.ZOOMEYGetSwitchListener;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;
import com.brabevex.sdk.utils.DialogManage;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.SystemUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CustomWebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements H5GameAPI {
    /**
     * Set on each successful login; trackLevel refuses to report anything until it is non-null.
     */
    private LoginBean hwLoginBean;
    private final String TAG = "huowusdk";
    private AudioManager mAudioManager;
    WebView mWebView;
    /**
     * Requested with code 1001 on first launch, which is the only code onRequestPermissionsResult
     * handles.
     */
    String[] permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Becomes true once init() has been started from login() or initSDK(), so later login() calls
     * go straight to GameCenter.login instead of initializing again.
     */
    private boolean ifHasInit = false;
    private boolean ifHasRequest = false;
    /**
     * Host of the game URL sent by the server; it stays null until that response arrives and is
     * what the WebViewClient uses to decide which links stay in the WebView.
     */
    private String gameHost;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.e("MainActivity -> onCreate");
        super.onCreate(savedInstanceState);
        FDApplication.getInstance();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Must run before setContentView, because a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        mWebView = (WebView) findViewById(R.id.wv_main);
        PushAgent.getInstance(FDApplication.getInstance().getBaseContext()).onAppStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page script is turned on only for debuggable builds; the static
            // call exists from API 19 (KITKAT), hence the guard.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // The bridge and the clients must be installed before any URL is loaded, which happens
        // later in delayHandleAction.
        webViewSettings();

        // The stored flag only records that a request was answered with a non-empty result, not
        // that permissions were granted; once set, later launches skip the prompt and go straight
        // to loading.
        if (!(Boolean) SharedPreferencesUtil.getData("permission_if_has_request", false)) {
            LogUtil.e("用户未曾申请过权限");
            // delayHandleAction then runs from onRequestPermissionsResult after the user answers.
            ActivityCompat.requestPermissions(this, permissions, 1001);
        } else {
            LogUtil.e("用户申请过权限");
            delayHandleAction();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Lifecycle events are forwarded to the SDK here and in onStart, onResume, onPause and
        // onDestroy.
        GameCenter.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameCenter.onStart();
    }

    /**
     * Starts SDK initialization; the listener reports SDK events to the page through
     * H5GameCallBack, and a successful init chains straight into login, so the page gets initSuc
     * followed by loginSuc or loginFail.
     */
    private void init() {
        LogUtil.log("开始初始化SDK");
        GameCenter.init(this, new InitListener() {

            @Override
            public void outlog() {
                LogUtil.log("outlog\u00a0调取退出");
                // Calls the page's global H5GameCallBack.outlog() by loading a javascript: URL
                // into the current page.
                mWebView.loadUrl("javascript:H5GameCallBack.outlog()");
            }

            @Override
            public void switchLogin(int errocode, LoginBean hwLoginBean) {
                LogUtil.log("switchLogin\u00a0登陆成功");
                // The LoginBean passed here is not forwarded; the page only learns that the
                // account switched.
                mWebView.loadUrl("javascript:H5GameCallBack.switchAccount()");
            }

            @Override
            public void accountUpgrade(LoginBean hwLoginBean) {//账号升级
                LogUtil.log("accountUpgrade\u00a0账号升级");
                JSONObject jsonObject = new JSONObject();
                try {
                    // The JSON text is spliced into the script as an object literal, so the page's
                    // accountUpgrade receives an object, not a string.
                    jsonObject.put("uid", hwLoginBean.getUid());
                    jsonObject.put("userName", hwLoginBean.getUserName());
                    jsonObject.put("sessionId", hwLoginBean.getSessionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.loadUrl("javascript:H5GameCallBack.accountUpgrade(" + jsonObject.toString() + ")");
            }

            @Override
            public void initListener(int errocode, String msg) {
                // Only 0 (failure) and 1 (success) are handled; any other code is ignored and the
                // page gets no callback.
                switch (errocode) {
                    case 0://初始化失败
                        LogUtil.log("initListener\u00a0初始化失败");
                        mWebView.loadUrl("javascript:H5GameCallBack.initFail()");
                        break;
                    case 1://初始化成功
                        LogUtil.log("initListener\u00a0初始化成功");
                        mWebView.loadUrl("javascript:H5GameCallBack.initSuc()");
                        // Login is started right here on success, so the page does not need to
                        // call login() separately after init.
                        GameCenter.login(new LoginListener() {
                            @Override
                            public void loginListener(int errocode, LoginBean hwLoginBean) {
                                switch (errocode) {
                                    case 0:
                                        LogUtil.log("loginListener登录失败，请重新登录");
                                        mWebView.loadUrl("javascript:H5GameCallBack.loginFail()");
                                        break;
                                    case 1:
                                        // Stored before notifying the page so trackLevel works as
                                        // soon as loginSuc fires.
                                        MainActivity.this.hwLoginBean = hwLoginBean;
                                        LogUtil.log("loginListener登录成功:" + hwLoginBean.toString());
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("uid", hwLoginBean.getUid());
                                            jsonObject.put("userName", hwLoginBean.getUserName());
                                            jsonObject.put("sessionId", hwLoginBean.getSessionId());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mWebView.loadUrl("javascript:H5GameCallBack.loginSuc(" + jsonObject.toString() + ")");
                                        break;
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001:
                if (grantResults != null && grantResults.length > 0) {
                    // An empty result array means the request was interrupted, so the flag stays
                    // unset and the prompt comes back on the next launch; loading continues either
                    // way.
                    SharedPreferencesUtil.saveData("permission_if_has_request", true);
                }
                delayHandleAction();
                break;
        }
    }

    /**
     * Loading the game depends on GameCenter.getSwitch: only getSwitchSuccess fetches and loads
     * the game URL, while getOpenCp and getSwitchFailed load nothing.
     */
    private void delayHandleAction() {
        ZOOMEYGetSwitchListener listener = new ZOOMEYGetSwitchListener() {
            @Override
            public void getSwitchSuccess(boolean b) {
                String url = UrlUtils.payApiUrl();
                Map<String, String> params = new HashMap<>();
                // Calls the server's "Getgameurl" method at the SDK pay API address;
                // EnvelopedDataUtil.addPublicKeys adds its own entries to the same params map
                // before the post.
                params.put("method", "Getgameurl");
                EnvelopedDataUtil.addPublicKeys(MainActivity.this, params);
                HttpManager.HW_HTTP_MANAGER.post(url, params, ParseDegreeEnum.PARSE_RESULT, new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String response) {
                        try {
                            LogUtil.e("下发url成功" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // getInt and getJSONObject throw JSONException when the key is
                                // missing, which lands in the catch and goes to onRequestFail;
                                // optString instead yields "" for a missing game_url, which the
                                // isEmpty check skips.
                                int errCode = jsonObject.getInt("errorCode");
                                if (errCode == 0) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    if (dataObject != null) {
                                        String gameurl = dataObject.optString("game_url");
                                        LogUtil.e("下发url = " + gameurl);
                                        // mWebView is null here if the activity was destroyed
                                        // before the response arrived.
                                        if (!TextUtils.isEmpty(gameurl) && mWebView != null) {

                                            gameHost = Uri.parse(gameurl).getHost();
                                            MainActivity.this.mWebView.loadUrl(gameurl);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Sends parse failures down the same logging path as network failures.
                            onRequestFail(1, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseDataEmpty(String response) {
                    }

                    @Override
                    public void onRequestFail(int errorCode, String errorMsg) {
                        LogUtil.e("下发url失败" + errorMsg);

                    }
                });
            }

            @Override
            public void getOpenCp() {

            }

            @Override
            public void getSwitchFailed() {
            }
        };
        GameCenter.getSwitch(this, listener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the framework does.
        GameCenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps navigation to the game host inside the WebView and shows a progress dialog from each
     * page start until it finishes.
     */
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e(TAG, "shouldOverrideUrlLoading -> " + url);
            // TextUtils.equals treats two nulls as equal, so before gameHost is known only
            // host-less URLs stay in the WebView; e.g. with gameHost "play.example", a link to
            // "pay.other.example" is opened through ACTION_VIEW and true cancels the in-WebView
            // load.
            if (!TextUtils.equals(gameHost, Uri.parse(url).getHost())) {
                // Only the game's own pages may reach H5GameAPI; other sites open in the browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.e(TAG, "onPageStarted -> " + url);
            // Paired with hideProgressDialog in onPageFinished.
            DialogManage.showProgressDialog(MainActivity.this);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.e(TAG, "onPageFinished -> " + url);
            DialogManage.hideProgressDialog(MainActivity.this);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    };

    /**
     * Called once from onCreate after the view is found; it registers this activity as the page's
     * H5GameAPI object and sets up caching, zoom, storage and both clients.
     */
    private void webViewSettings() {
        // The page reaches the @JavascriptInterface methods below as window.H5GameAPI;
        // setJavaScriptEnabled further down is what lets page script run at all.
        mWebView.addJavascriptInterface(this, "H5GameAPI");
        // Online, every load bypasses the cache; offline, cached copies are used and the network
        // is tried only when nothing is cached.
        if (SystemUtil.isNetworkAvailable()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Each session starts with an empty cache and history, so canGoBack in onBackPressed only
        // sees pages visited in this session.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.setWebViewClient(webViewClient);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webSettings.setDatabaseEnabled(true);
        // Web SQL databases go to the app-private "database" directory, which getDir creates if it
        // is absent.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        webSettings.setGeolocationEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MB of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        // The same directory that clearWebViewCache deletes on destroy.
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Steps back through WebView history first; only at the first page is the WebView torn down
     * and the activity finished.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                destroyWebView();
                finish();
            }
        }
    }

    /**
     * Nulling the field lets the null checks in onBackPressed and onDestroy skip a second destroy.
     */
    public void destroyWebView() {
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Every key is consumed by returning true. Back goes through exitGame and the SDK exit flow.
     * The volume keys adjust the music stream with the system volume UI shown. Other keys do
     * nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
        }
        return true;
    }

    /**
     * The first call initializes the SDK, and a successful init already performs login; later
     * calls, including any after initSDK, log in directly and report loginSuc or loginFail the
     * same way init() does.
     */
    @JavascriptInterface
    @Override
    public void login() {
        Log.e(TAG, "H5调用login()");
        if (!ifHasInit) {
            init();
            ifHasInit = true;
        } else {
            GameCenter.login(new LoginListener() {
                @Override
                public void loginListener(int errocode, LoginBean hwLoginBean) {
                    switch (errocode) {
                        case 0:
                            LogUtil.log("loginListener登录失败，请重新登录");
                            mWebView.loadUrl("javascript:H5GameCallBack.loginFail()");
                            break;
                        case 1:
                            MainActivity.this.hwLoginBean = hwLoginBean;
                            LogUtil.log("loginListener登录成功:" + hwLoginBean.toString());
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("uid", hwLoginBean.getUid());
                                jsonObject.put("userName", hwLoginBean.getUserName());
                                jsonObject.put("sessionId", hwLoginBean.getSessionId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mWebView.loadUrl("javascript:H5GameCallBack.loginSuc(" + jsonObject.toString() + ")");
                            break;
                    }
                }
            });
        }
    }


    /**
     * Null or empty input is ignored with no callback. Missing keys fall back to org.json
     * defaults: "" for strings, NaN for amount through optDouble and 0 for roleLevel through
     * optInt; e.g. {"amount":"6.99"} still gives 6.99, since optDouble also parses numeric
     * strings.
     */
    @Override
    @JavascriptInterface
    public void pay(String payParams) {
        Log.e(TAG, "H5调用pay()->" + payParams);
        if (!TextUtils.isEmpty(payParams)) {
            PayParam.Builder payParam = new PayParam.Builder();
            try {
                JSONObject jsonObject = new JSONObject(payParams);
                payParam.setCpOrderNo(jsonObject.optString("cpOrderNo"));
                payParam.setCustomInfo(jsonObject.optString("customInfo"));
                payParam.setProductId(jsonObject.optString("productId"));
                payParam.setAmount(jsonObject.optDouble("amount"));
                payParam.setSubject(jsonObject.optString("subject"));
                payParam.setRemark(jsonObject.optString("remark"));
                payParam.setCurrencyNum(jsonObject.optString("currencyNum"));
                payParam.setServerId(jsonObject.optString("serverId"));
                payParam.setServerName(jsonObject.optString("serverName"));
                payParam.setRoleId(jsonObject.optString("roleId"));
                payParam.setRoleName(jsonObject.optString("roleName"));
                payParam.setRoleLevel(jsonObject.optInt("roleLevel"));
                payParam.setGameName(jsonObject.optString("gameName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The outcome maps to paySuc or payFail on the page; errocode and msg are not passed
            // on.
            GameCenter.pay(payParam.build(), new GooglePayListener() {
                @Override
                public void onSuccess(int errocode, String msg) {
                    mWebView.loadUrl("javascript:H5GameCallBack.paySuc()");
                }

                @Override
                public void onFail(int errocode, String msg) {
                    mWebView.loadUrl("javascript:H5GameCallBack.payFail()");
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void logout() {
        Log.e(TAG, "H5调用logout()");
        // No callback is sent to the page from here.
        GameCenter.logout();
    }


    /**
     * Runs the same SDK exit flow as the Back key in exitGame. Code 0 asks for confirmation in a
     * dialog whose positive button finishes the activity and whose negative button just dismisses
     * it. Code 1 finishes the activity and calls System.exit(0). Other codes do nothing.
     */
    @JavascriptInterface
    @Override
    public void exit() {
        Log.e(TAG, "H5调用exit()");
        GameCenter.exit(new ExitListener() {
            @Override
            public void ExitListener(int code) {
                switch (code) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("对话框")
                                .setMessage("确定要退出游戏吗")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.this.finish();
                                            }
                                        })
                                .setNegativeButton("继续玩", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 1:
                        MainActivity.this.finish();
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                        break;
                }
            }
        });
    }

    /**
     * Requires a prior login; otherwise a toast asks the user to log in and nothing is reported. A
     * negative level sends a parameter object with no fields set; e.g. level 5 for uid 42 reports
     * level 5, roleId "42" and the account's user name.
     */
    @JavascriptInterface
    @Override
    public void trackLevel(int level) {
        Log.e(TAG, "H5调用trackLevel()");
        if (hwLoginBean == null) {
            Toast.makeText(this, getResources().getString(R.string.please_login_first), Toast.LENGTH_SHORT).show();
        } else {
            TrackLevelParam.Builder trackLevelParam = new TrackLevelParam.Builder();

            if (level >= 0) {
                trackLevelParam.setLevel(level);
                // Concatenating with "" turns the uid into text for the string setter.
                trackLevelParam.setRoleId("" + hwLoginBean.getUid());
                trackLevelParam.setRoleName(hwLoginBean.getUserName());
            }
            GameCenter.trackLevel(trackLevelParam.build());
        }
    }

    /**
     * Unlike login(), this always calls init(), even if it already ran; init() itself starts login
     * once initialization succeeds.
     */
    @JavascriptInterface
    @Override
    public void initSDK() {
        Log.e(TAG, "H5调用init()");
        init();
        ifHasInit = true;
    }

    /**
     * Reads five optional string fields, where missing ones become "", and hands them to
     * GameCenter.fbShare; success, failure and cancel each map to their own H5GameCallBack
     * function. Malformed JSON is only logged and the page gets no callback.
     */
    @JavascriptInterface
    @Override
    public void fbShare(String shareParamsString) {
        try {
            JSONObject jsonObject = new JSONObject(shareParamsString);
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            String serverId = jsonObject.optString("serverId");
            String shareEvent = jsonObject.optString("shareEvent");
            String shareCallinfo = jsonObject.optString("shareCallinfo");
            ShareParam.Builder fbShareParam = new ShareParam.Builder();
            fbShareParam.setRoleId(roleId);
            fbShareParam.setRoleName(roleName);
            fbShareParam.setServerId(serverId);
            fbShareParam.setShareEvent(shareEvent);
            fbShareParam.setShareCallinfo(shareCallinfo);
            ShareListener shareListener = new ShareListener() {
                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "H5调用fbShare() 成功 : " + s);
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareSuccess()");
                }

                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "H5调用fbShare() 失败原因 : " + s);
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareFailure()");
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "H5调用fbShare() 取消");
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareCancel()");
                }
            };
            GameCenter.fbShare(fbShareParam.build(), shareListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * roleLevel is read with optString here, so a numeric 12 arrives as "12", while pay reads the
     * same key as an int. Malformed JSON is logged and nothing is recorded.
     */
    @JavascriptInterface
    @Override
    public void trackRoleInfo(String roleInfoString) {
        try {
            LogUtil.logH5API("trackRoleInfo", roleInfoString);
            JSONObject jsonObject = new JSONObject(roleInfoString);
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            String roleLevel = jsonObject.optString("roleLevel");
            String serverId = jsonObject.optString("serverId");
            GameCenter.recordRoleInfo(
                    new RoleBean.RoleBuilder()
                            .setMroleid(roleId)
                            .setMroleName(roleName)
                            .setMrolelevel(roleLevel)
                            .setServerId(serverId)
                            .build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers through H5GameCallBack.getGameConfig with an object holding the SDK's configured
     * game id and getPackageName(), rather than returning a value to the caller.
     */
    @JavascriptInterface
    @Override
    public void getGameConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", com.brabevex.sdk.constant.Constant.iParam.getGameId());
            jsonObject.put("pkgName", MainActivity.this.getPackageName());
            mWebView.loadUrl("javascript:H5GameCallBack.getGameConfig(" + jsonObject.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK is notified before super.onResume. Analytics records the resume and opens a page
     * named "SplashScreen", which onPause closes with onPageEnd.
     */
    @Override
    protected void onResume() {
        LogUtil.e("H5 -> onResume");
        GameCenter.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    protected void onPause() {
        LogUtil.e("H5 -> onPause");
        GameCenter.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Releases the WebView before GameCenter.onDestroy: it clears the WebView cache, deletes the
     * app cache directory from disk, then destroys the view and nulls the field.
     */
    @Override
    protected void onDestroy() {
        LogUtil.e("H5 -> onDestroy");
        if (mWebView != null) {
            mWebView.clearCache(true);
            clearWebViewCache();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        GameCenter.onDestroy();
        super.onDestroy();
    }

    /**
     * The Back-key path into the SDK exit flow, with the same handling of codes 0 and 1 as the
     * page-callable exit().
     */
    private void exitGame() {
        GameCenter.exit(new ExitListener() {
            @Override
            public void ExitListener(int code) {
                switch (code) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("对话框")
                                .setMessage("确定要退出游戏吗")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.this.finish();
                                            }
                                        })
                                .setNegativeButton("继续玩", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 1:
                        MainActivity.this.finish();
                        System.exit(0);
                        break;
                }
            }
        });
    }


    /**
     * 清除WebView缓存
     */
    private void clearWebViewCache() {

        // WebView 缓存文件
        File appCacheDir = new File(this.getApplicationContext().getCacheDir().getAbsoluteFile() + File.separator);

        // Deletes everything under getCacheDir, which is also the WebView app-cache path, so any
        // other files the app keeps there are removed too.
        deleteFile(appCacheDir);
    }

    /**
     * Deletes depth-first: a directory's entries go before the directory itself, because
     * File.delete fails on a non-empty directory. A missing path is only logged.
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            // Removes the directory once its entries are gone.
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

}
