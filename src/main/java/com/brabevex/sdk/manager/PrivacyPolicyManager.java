/*
 * Fetches privacy policy text from the features API and shows it at most once, either in a native
 * AlertDialog or a CommomDialog. getPrivacyPolicy adds public keys and a method name to the
 * request, posts it through HttpManager's default post, and turns each outcome into a listener
 * call. Both show methods check the IS_SHOW_CONTENT preference first and set it only when the user
 * taps OK. The user's acceptance is remembered across launches, and until OK is tapped every show
 * call opens the dialog again.
 */
package com.brabevex.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.brabevex.overseas.R;
import com.brabevex.sdk.bean.PrivacyPolicy;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.listener.GetPrivacyPolicyListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.PrivacyPolicyMenuListener;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.brabevex.sdk.view.CommomDialog;

import java.util.HashMap;
import java.util.Map;

public enum  PrivacyPolicyManager {

    PRIVACYPOLICYMANAGER;


    /** 获取隐私政策内容 */
    public void getPrivacyPolicy(final Activity activity, final GetPrivacyPolicyListener listener) {
        Map<String, String> param = new HashMap<>();
        final String url = UrlUtils.featuresApiUrl();
        EnvelopedDataUtil.addPublicKeys(activity, param);
        // This entry keeps the map non-empty, so HttpManager.post never rejects it with
        // REQUEST_EMPTY_DATA.
        param.put("method", "GetPrivacyPolicyInfo");
        LogUtil.logUrl("\u83b7\u53d6\u9690\u79c1\u653f\u7b56\u5185\u5bb9", url, param);
        IHttpCallback callback = new IHttpCallback() {
            @Override public void onResponseDataBack(String responseData) {
                try {
                    PrivacyPolicy policy = PrivacyPolicy.parseByResponseData(responseData);
                    listener.getPrivacyPolicySuccess(policy);
                }catch (Exception e){
                    e.printStackTrace();
                    // The success call sits inside the same try, so an exception thrown by
                    // getPrivacyPolicySuccess also reaches getPrivacyPolicyFail after success was
                    // already reported.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg());
                }
            }

            @Override public void onResponseDataEmpty(String responseData) {
                // An empty response is reported as RESPONSE_DATA_EMPTY through the same failure
                // path.
                onRequestFail(NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorCode(), NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorMsg());
            }

            @Override public void onRequestFail(int errorCode, String reason) {
                listener.getPrivacyPolicyFail(errorCode, reason);
            }
        };
        // The three-argument post uses ParseDegreeEnum.PARSE_DATA with parseEmpty true.
        HttpManager.HW_HTTP_MANAGER.post(url, param, callback);
    }

    /** 原生Dialog形式显示隐私政策 */
    public static void showNativeDialog(Activity activity, final PrivacyPolicy policy, final PrivacyPolicyMenuListener menuListener){
        if (!getPPDialogHasShow()){
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(policy.getTitle()).setMessage((policy.getForeword() +"\n"+ policy.getContent()))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The flag is saved before the listener runs, so the dialog stays
                            // suppressed even if the callback throws.
                            setPPDialogHasShow(true);
                            if (menuListener != null){
                                menuListener.onClickPositive(policy);
                            }
                            dialogInterface.dismiss();
                        }
                    }).create();
            // Turning off both kinds of cancel leaves OK as the only way out, which is the only
            // place the flag is set.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    //以CommomDialog形式显示隐私政策
    public  static void showWhiteDialog(Activity activity, final PrivacyPolicy policy, final PrivacyPolicyMenuListener menuListener) {
        if (!getPPDialogHasShow()){
            new CommomDialog(activity, R.style.zo_privacy_dialog).setTitle(policy.getTitle()).setContent(policy.getForeword() + "\n" + policy.getContent())
                    .setConfirm("OK").setOnNevigateClick(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // As in the native dialog, only the confirm click marks the policy as shown.
                    setPPDialogHasShow(true);
                    if (menuListener != null){
                        menuListener.onClickPositive(policy);
                    }
                }
            }).show();
        }
    }

    public static void setPPDialogHasShow(boolean b){
        SharedPreferencesUtil.saveData("IS_SHOW_CONTENT", b);
    }

    public static boolean getPPDialogHasShow(){
        // Both show methods read this flag, and only their OK handlers write true.
        return (Boolean) SharedPreferencesUtil.getData("IS_SHOW_CONTENT",Boolean.class);
    }
}
