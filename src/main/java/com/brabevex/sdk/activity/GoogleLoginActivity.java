/*
 * Signs a user in with Google Sign-In right after creation and returns the account name and email
 * to the caller. onCreate builds sign-in options that request the email and wraps them in a
 * GoogleApiClient that this activity auto-manages. It then immediately launches the sign-in intent
 * with signInRequestCode. The answer comes back through onActivityResult to handleSignInResult,
 * which on success posts a Message to resultHandler; the handler finishes with RESULT_THIRD_LOGIN
 * and puts the data in extras. An unsuccessful or missing result finishes the activity without
 * setting a result.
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
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brabevex.sdk.utils.LogUtil;

public class GoogleLoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    public GoogleSignInOptions signInOptions;
    public GoogleApiClient apiClient;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Must match the code checked in onActivityResult, which ignores any other request code.
     */
    public int signInRequestCode = 10;
    private Activity activity;
    private Dialog loadingDialog;
    String tag;
    /**
     * Resolves "type/name" within this app's package and returns 0 when no such resource exists.
     */
    public int getResourceId(@NonNull String name) {
        return getResources().getIdentifier(getPackageName() + ":" + name, null, null);
    }

    private void showView(int rlid) {
        contentView = inflater.inflate(rlid, null);
        contentView.setId(rlid);
        setContentView(contentView);
    }

    private View findViewByName(String name) {
        int ID = this.getResourceId("id/" + name);
        return contentView.findViewById(ID);
    }

    @Override
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = this.getLayoutInflater();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Reuses the layout named "fb" as this screen's content.
        showView(getResourceId("layout/fb"));
        activity = this;

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed. It requires a FragmentActivity, which
        // AppCompatActivity is.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();


        startSignIn();
    }

    private void startSignIn(){
        XLog.v("signIn");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }
    /**
     * Uses the same single-dialog logic as the Facebook login screen: a repeat show is ignored,
     * exceptions are swallowed, and dismissing clears the field.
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
                GoogleLoginActivity.this.loadingDialog = loadingDialog;
            } else {
                if (null != GoogleLoginActivity.this.loadingDialog) {
                    GoogleLoginActivity.this.loadingDialog.dismiss();
                    GoogleLoginActivity.this.loadingDialog = null;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the failure; the activity stays open.
        XLog.e("connectionResult: "+connectionResult.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.v("resultCode: "+resultCode);
        if (requestCode == signInRequestCode) {
            // Google Sign-In decodes the result from the returned intent; the null check below
            // covers a missing result.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result!=null&&result.isSuccess()) {
            XLog.d("谷歌登录结果:\n status:"+result.getStatus()+",isSuccess:"+result.isSuccess());
            GoogleSignInAccount account = result.getSignInAccount();
            // The ID token is only filled in when the options ask for one, and the builder in
            // onCreate does not ask, so token is logged as null.
            String name = account.getAccount().name;
            String email = account.getEmail();
            String token = account.getIdToken();
            String accountID = account.getId();
            String login = "name: "+name+", email: "+email+", token: "+token+", id: "+accountID;
            XLog.i("登录结果："+login);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("name", name);
            data.putString("email", email);
            msg.setData(data);
            // Only name and email are passed on; the id and token above are just logged.
            resultHandler.sendMessage(msg);
        } else {
            // Covers a cancelled sign-in or a null result. Finishing without setResult gives the
            // caller RESULT_CANCELED.
            XLog.e("Signed out, show unauthenticated UI.");
            finish();
        }
    }

    /**
     * Bound to the main thread's looper, because it is created as a field while the activity is
     * being constructed.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLoading(GoogleLoginActivity.this, false);
            Bundle data = msg.getData();
            LogUtil.log("msg.getData() "+msg.getData());
            String nickname = data.getString("name");
            String token = data.getString("email");

            Intent intent = new Intent();
            // The "token" extra carries the email, and "nickname" carries the account name.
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
