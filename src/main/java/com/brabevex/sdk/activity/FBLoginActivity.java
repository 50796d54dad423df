/*
 * Logs a user in through the Facebook OAuth dialog shown in a WebView, then looks up the profile
 * and returns it to the caller. showView inflates the layout and builds authUrl from the app id
 * stored under "fbappid", and onCreate loads that URL once the WebView is configured. The
 * WebViewClient watches for the login_success redirect, cuts the access token out of it and passes
 * it to fetchUserProfile, which calls the Graph API /me endpoint while a loading dialog is up. The
 * JSON reply travels as a Message to resultHandler, which dismisses the dialog and finishes with
 * RESULT_THIRD_LOGIN; request failures finish without setting a result.
 */
package com.brabevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brabevex.sdk.utils.SharedPreferencesUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginActivity extends Activity {
    /**
     * 查找本应用包中 name 对应的资源 ID
     */
    public int getResourceId(String name) {
        // Builds a fully qualified "package:type/name" reference, so getIdentifier needs no
        // separate type or package arguments. It returns 0 when no such resource exists.
        return getResources().getIdentifier(getPackageName() + ":" + name, null, null);
    }

    private Dialog loadingDialog;
    private LayoutInflater inflater;
    private View contentView;

    private void showView(int rlid) {
        XLog.i("showView");
        contentView = inflater.inflate(rlid, null);
        contentView.setId(rlid);
        setContentView(contentView);

        // response_type=token makes the token come back inside the redirect URL itself, which is
        // what the WebViewClient below parses.
        authUrl = "https://www.facebook.com/v2.8/dialog/oauth?client_id="
                + SharedPreferencesUtil.getData("fbappid", "") +
                "&redirect_uri=https://www.facebook.com/connect/login_success.html&scope=email,public_profile&response_type=token";

    }

    private View findViewByName(String name) {
        int ID = this.getResourceId("id/" + name);
        return contentView.findViewById(ID);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = this.getLayoutInflater();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // showView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        showView(getResourceId("layout/fb"));


        WebView webView = (WebView) findViewByName("webView1");
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
//开启javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);                   // 设置可以支持缩放
        webSettings.setUseWideViewPort(true);               // 自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);          // 自适应手机屏幕
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);         // 使得适应屏幕
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(authUrl);
        // The client is attached after loadUrl, so it sees the navigations that follow the first
        // load, such as the redirect after login.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.indexOf("https://www.facebook.com/connect/login_success.html") != -1) {
                    String accessToken;
                    int first = url.indexOf("access_token=");
                    if (first != -1) {
                        int next = url.indexOf("&expires_in");
                        // 13 is the length of "access_token=". Example:
                        // "...login_success.html#access_token=ABC&expires_in=5183" gives the
                        // substring "ABC".
                        accessToken = url.substring(first + 13, next);
                        fetchUserProfile(accessToken);
                    } else {
                        // A success URL without a token is handled like any other URL and is
                        // loaded in this same WebView instead of an outside browser.
                        view.loadUrl(url);
                        return true;
                    }
                    // Returning false lets the WebView load the success page itself while the
                    // profile request runs.
                    return false;
                } else {
                    view.loadUrl(url);
                    return true;
                }

            }
        });
    }

    String authUrl;

    /**
     * Shows or dismisses one shared loading dialog whose layout and text view are looked up by
     * name. A second show call while a dialog is up does nothing. Any exception is swallowed, so a
     * missing resource just means no dialog appears.
     */
    private void showLoading(Activity activity, boolean isShow) {

        if (null == activity) {
            return;
        }
        try {
            if (isShow) {
                if (null != loadingDialog) {
                    return;
                }
                Resources resources = activity.getResources();
                int layout = resources.getIdentifier(activity.getPackageName() + ":layout/zo_loading_common", null, null);
                Dialog loadingDialog = new Dialog(activity);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(layout);
                TextView tv = (TextView) loadingDialog.findViewById(resources.getIdentifier(
                        activity.getPackageName() + ":id/zo_tv_content", null, null));
                tv.setText("loading...");
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                // The field is set only after show succeeds, so a failed show leaves it null and a
                // later call can try again.
                FBLoginActivity.this.loadingDialog = loadingDialog;
            } else {
                if (null != FBLoginActivity.this.loadingDialog) {
                    FBLoginActivity.this.loadingDialog.dismiss();
                    FBLoginActivity.this.loadingDialog = null;
                }
            }
        } catch (Exception e) {

        }
    }


    public void fetchUserProfile(String inputToken) {
        System.out.println("进入post");
        showLoading(FBLoginActivity.this, true);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("access_token", inputToken);
        // The Graph API's /me endpoint returns the user's id and name by default, which are the
        // two fields read below.
        client.get("https://graph.facebook.com/me", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        // If either field is absent, getString throws JSONException and no result
                        // message is sent.
                        data.putString("id", response.getString("id"));
                        data.putString("nickname", response.getString("name"));
                        msg.setData(data);
                        resultHandler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Both failure overloads, one for a JSON body and one for a plain-text body, dismiss
            // the dialog and finish without setResult, so the caller receives RESULT_CANCELED.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showLoading(FBLoginActivity.this, false);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoading(FBLoginActivity.this, false);
                finish();
            }
        });
    }

    /**
     * The handler is created with the no-argument constructor while the activity is being
     * constructed, so it handles messages on the main thread, where the dialog and result calls
     * run.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoading(FBLoginActivity.this, false);
            Bundle data = msg.getData();
            String nickname = data.getString("nickname");
            String token = data.getString("id");

            Intent intent = new Intent();
            // The "token" extra carries the Facebook user id, not the access token, and "nickname"
            // carries the profile name.
            intent.putExtra("token", token);
            intent.putExtra("nickname", nickname);
            setResult(ContainerActivity.RESULT_THIRD_LOGIN, intent);
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
