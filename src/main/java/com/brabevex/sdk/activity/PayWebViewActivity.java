package com.brabevex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brabevex.overseas.R;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.ResourcesUtils;
import com.brabevex.sdk.utils.StatusBarUtils;
import com.brabevex.sdk.utils.ToastUtil;
import com.brabevex.sdk.view.MyWebChromeClient;

public class PayWebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature are set before super.onCreate and setContentView,
        // because window features cannot be requested once content exists.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtils.setWindowStatusBarColor(this);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置横竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onCreate(savedInstanceState);


        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.zo_wap_p, null);
        setContentView(contentView);

        TextView titleName = (TextView) contentView.findViewById(R.id.title_tv);
        TextView version = (TextView) contentView.findViewById(R.id.title_tv_version);
        titleName.setText(ResourcesUtils.getXmlString( "title_tv"));
        version.setText(ResourcesUtils.getXmlString( "title_tv1"));

        View goback = contentView.findViewById(R.id.title_goback);
        // The layout may lack these buttons, so each listener is attached only if its view is
        // found.
        if (null != goback) {
            goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayWebViewActivity.this.finish();
                }
            });
        }
        View close = contentView.findViewById(R.id.title_close);
        if (null != close) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayWebViewActivity.this.finish();
                }
            });
        }
        initWebView(contentView);

        Intent intent = getIntent();
        String url = intent.getStringExtra("htmlString");
        // A null or empty extra leaves the WebView blank.
        if (url != null && url.length() != 0){
            // Text that contains document.getElementById is treated as an HTML page with script
            // and rendered with loadData. Anything else is treated as a URL.
            if (url.contains("document.getElementById")) {
                webView.loadData(url, "text/html", "utf-8");
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Every lookup resets the resources to a default Configuration, so values such as font scale
     * fall back to their defaults instead of the device settings.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "NewApi"})
    private void initWebView(View contentView){
        webView = (WebView) contentView.findViewById(ResourcesUtils.id("web_view"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only for debuggable builds. The call exists from
            // KitKat onward, hence the version check.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Exposes this activity to page scripts under the name H5API.
        webView.addJavascriptInterface(this, "H5API");
        webView.requestFocusFromTouch();
        webView.setBackgroundColor(Color.TRANSPARENT);
        // webViewClient is a field initializer, so it already exists when this line runs.
        webView.setWebViewClient(webViewClient);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true); // 启用JS脚本
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        // 设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 设置可以无级缩放
        webSettings.setBuiltInZoomControls(false);
        //开启数据库API
        webSettings.setDatabaseEnabled(true);
        // getDir creates the private directory if needed, and its path is where page databases are
        // kept.
        webSettings.setDatabasePath( this.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath()); //开启数据库API路径

        //启用地理定位
        webSettings.setGeolocationEnabled(true);
        //开启 application Cache 功能
        webSettings.setAppCacheMaxSize(1024*1024*8);
        // The app cache, capped just above at 1024*1024*8 = 8,388,608 bytes (8 MiB), lives in the
        // app's cache directory.
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        //开启文件读取
        webSettings.setAllowFileAccess( true );
        webSettings.setAppCacheEnabled(true);

        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 网页自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    }
    WebViewClient webViewClient =new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (view != null && !TextUtils.isEmpty(url)) {
                // tel: links open through ACTION_VIEW, which hands them to a dialer.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("sms")) {
                    // The bare "sms" prefix also matches smsto:, and SENDTO opens a messaging app
                    // addressed by the URI.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }else if (url.startsWith("https://web-pay.line.me"))  {
                    // Pages under this host open in whatever outside app handles the link, not in
                    // this WebView.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else {
                    String message = "";
                    if(url.startsWith("http://fail")){
                        int msgIndex = url.indexOf("msg=");
                        if(msgIndex!= -1){
                            message = url.substring(msgIndex + "msg=".length(),url.length());
                            ToastUtil.showShortToast("Message: "+message);
                        } else {
                            message = ResourcesUtils.getXmlString( "text_payment_failed");
                            ToastUtil.showShortToast(message);
                        }
                        closeActivity();
                    } else if(url.startsWith("http://success")) {
                        message = ResourcesUtils.getXmlString("text_recharge_succ_1m_leter");
                        ToastUtil.showLongToast(message);
                        closeActivity();
                    }
                    // Every URL that reaches this branch, including the fail and success ones, is
                    // loaded in the same WebView.
                    view.loadUrl(url);
                }
            }
            // Always returns true, so the WebView never navigates on its own and every load goes
            // through this method.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    };
    private void closeActivity(){
        webView = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d("HuowuSdk", "OnBackPressed.");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("HuowuSdk", "OnKeyDown:" + keyCode);
        // Keys other than back get the default handling. Back finishes the activity and is
        // consumed, the same as onBackPressed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
