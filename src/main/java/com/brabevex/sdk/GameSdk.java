/*
 * Acts as the SDK's single entry point that the host game drives. initSdk keeps the host activity
 * weakly, resets the login flags, starts networking, registers a network-change receiver and
 * reports install and channel data; later features reach the activity through getActivity. Login
 * runs through LogIOManager, and the resulting UserInfo comes back through setUser or switchLogin,
 * which store it in mHwUser and call the caller's listeners. Pay, the user pages, floating-button
 * actions and role reporting all read that stored user. Host lifecycle calls are forwarded to the
 * floating button, share and Google pay handlers, while exit and onDestroy clear the user and
 * unregister the receiver.
 */
package com.brabevex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.elvishew.xlog.XLog;
import com.brabevex.sdk.activity.ContainerActivity;
import com.brabevex.sdk.bean.LoginBean;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.PrivacyPolicy;
import com.brabevex.sdk.bean.RoleBean;
import com.brabevex.sdk.bean.ShareParam;
import com.brabevex.sdk.bean.TrackLevelParam;
import com.brabevex.sdk.bean.WalletEntity;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.MethodTypeEnum;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.receiver.NetworkChangeReceiver;
import com.brabevex.sdk.listener.DialogBackListener;
import com.brabevex.sdk.listener.ExitListener;
import com.brabevex.sdk.listener.FloatEventListener;
import com.brabevex.sdk.listener.GetPrivacyPolicyListener;
import com.brabevex.sdk.listener.HttpListener;
import com.brabevex.sdk.listener.IGetLocationListener;
import com.brabevex.sdk.listener.IGetWalletInfoListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.IWalletPrepareListener;
import com.brabevex.sdk.listener.InitListener;
import com.brabevex.sdk.listener.LifeCycle;
import com.brabevex.sdk.listener.LoginListener;
import com.brabevex.sdk.listener.PrivacyPolicyMenuListener;
import com.brabevex.sdk.listener.ShareListener;
import com.brabevex.sdk.listener.ZOOMEYGetSwitchListener;
import com.brabevex.sdk.manager.BootObserver;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.manager.LogIOManager;
import com.brabevex.sdk.manager.PrivacyPolicyManager;
import com.brabevex.sdk.manager.RoleManager;
import com.brabevex.sdk.manager.StatisticsManager;
import com.brabevex.sdk.manager.WalletManager;
import com.brabevex.sdk.net.HttpPoster;
import com.brabevex.sdk.net.NetInitializer;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;
import com.brabevex.sdk.pay.googlepay.GooglePayTools;
import com.brabevex.sdk.utils.AppUtils;
import com.brabevex.sdk.utils.DataReportingUtils;
import com.brabevex.sdk.utils.DialogManage;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.FbShareUtil;
import com.brabevex.sdk.utils.GaidTool;
import com.brabevex.sdk.utils.GetStatisticsChannel;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.PayUtils;
import com.brabevex.sdk.utils.ResourcesUtils;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.SystemUtil;
import com.brabevex.sdk.utils.ToastUtil;
import com.brabevex.sdk.utils.TrackEventUtil;
import com.brabevex.sdk.utils.UrlUtils;
import com.brabevex.sdk.view.Dialog;
import com.brabevex.sdk.view.FloatButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enum with a single constant gives one shared instance, so every field below is state shared
 * by all callers. FloatEventListener lets the floating button send its codes back into eventCode,
 * and LifeCycle lets the host forward its activity callbacks.
 */
public enum GameSdk implements FloatEventListener, LifeCycle {
    HUOWU_SDK;

    /**
     * Codes the floating button passes to eventCode: USER_CENTER_VIEW is 0 and the others run from
     * 1 to 4, each picking one branch of that switch.
     */
    private static final int COMMUNITY_VIEW = 1;
    private static final int CUSTOMER_SERVICE_VIEW = 2;
    private static final int HIDE_FLOAT_WINDOW_VIEW = 3;
    private static final int MSG_CENTER_VIEW = 4;
    private static final String SDK_TAG = "HuowuSdk";
    private static final int USER_CENTER_VIEW = 0;
    /**
     * 初始化回调接口（调用者传入）
     */
    private InitListener mInitListener;
    /**
     * The methods here reach the host through getActivity and the weak reference, not through this
     * field.
     */
    public Activity mActivity;

    /**
     * 用户登录标记（成功赋值，失败置空）
     */
    private UserInfo mHwUser;

    /**
     * 要公开的用户信息
     */
    public UserInfo getUser() {
        // Returns null before login and after logout, exit or onDestroy, and after a visitor
        // declines the confirm dialog.
        return mHwUser;
    }

    /**
     * 退出游戏回调
     */
    private ExitListener mHwExitListener;
    /**
     * 钱包支付参数
     */
    private PayParam mWalletPayParams;
    /**
     * Kept with mWalletPayParams so the install listener can finish a wallet pay after
     * startWalletPay has already returned.
     */
    private IWalletPrepareListener mWalletPrepareListener;
    /**
     * Activity的弱引用
     */
    private WeakReference<Activity> mWeakReferInitActivity;
    /**
     * Set only when wallet info arrives, then read by the install listener; the weak reference
     * keeps a pending pay from holding the activity alive.
     */
    private WeakReference<Activity> mWeakReferWalletActivity;

    /**
     * Created by initBroadcastReceiver and set back to null whenever it is unregistered.
     */
    private NetworkChangeReceiver mNetworkConnectChangedReceiver;
    /**
     * Set once the receiver is registered, cleared when exit or onDestroy unregisters it.
     * initBroadcastReceiver returns early while it is true, so calling initSdk again does not
     * register a second receiver.
     */
    private boolean mReceiverTag = false;

    /**
     * Must run before most other calls, because getActivity dereferences the weak reference that
     * is first set here or in getSwitchConfig. The listener is assigned before the null checks, so
     * a call that throws has still replaced the earlier listener.
     */
    protected void initSdk(Activity activity, InitListener initListener) {
        LogUtil.log("初始化", "初始参数");
        mInitListener = initListener;
        // Both checks throw IllegalArgumentException with the same message, so the message does
        // not tell which argument was null.
        if (activity == null) {
            throw new IllegalArgumentException(ErrorEnum.INIT_PARAMS_IS_NULL.getErrorMsg());
        }
        if (mInitListener == null) {
            throw new IllegalArgumentException(ErrorEnum.INIT_PARAMS_IS_NULL.getErrorMsg());
        }
        //初始弱引用
        mWeakReferInitActivity = new WeakReference<Activity>(activity);
        //登陆登出标记位
        LogIOManager.LOGIO_MANAGER.setLogout(false);
        // A new session starts with logout false and online false; online becomes true only once a
        // login or upgrade callback is delivered.
        LogIOManager.LOGIO_MANAGER.setOnLine(false);

        Constant.imei = SystemUtil.getIMEI();
        // From here on getActivity reads the reference set just above, and the caller's argument
        // keeps the activity reachable for the length of this call.
        GaidTool.getGaidStr(getActivity());
        NetInitializer.start(getActivity());
        //初始化广播接受器，用于接收网络状态变更的通知
        initBroadcastReceiver(getActivity());
        //上报Sdk安装事件
        sdkReportInstall();
        //获取第三方渠道标识
        getOtherReportChannel();
    }

    public Activity getActivity() {
        // Throws NullPointerException if neither initSdk nor getSwitchConfig has set the
        // reference. Once it is set, the call returns null after the activity has been collected.
        return mWeakReferInitActivity.get();
    }

    /**
     * 此广播用于接收用户的手机网络状态
     *
     * @param context
     */
    private void initBroadcastReceiver(Context context) {
        // Does nothing for a null context or while mReceiverTag is true, so the receiver is
        // registered at most once until it is unregistered.
        if (context == null || mReceiverTag)
            return;
        mNetworkConnectChangedReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The context passed in owns the registration; unregistering through any other context
        // would not remove it.
        context.registerReceiver(mNetworkConnectChangedReceiver, filter);
        mReceiverTag = true;
    }

    /**
     * 显示悬浮球的业务逻辑
     */
    public void showFloatButton() {
        // Three gates run in order: the config must be loaded, a user must be stored, and getBall
        // must not be "0". Any other value, null included, lets the button show.
        if (Constant.appConfigBean == null) {
            return;
        }
        if (HUOWU_SDK.getUser() == null) {
            return;
        }
        //开关判断逻辑
        if ("0".equals(Constant.appConfigBean.getBall())) {
            return;
        }
        // Visitors get the button with all three flags false. Registered users get true for the
        // last two, and the message flag is true only when getMsgball equals "1".
        boolean isTourist = HUOWU_SDK.getUser().isTourist();
        if (isTourist) {
            FloatButton.show(getActivity(), false, false, false, this);
        } else {
            boolean hasMsg = "1".equals(Constant.appConfigBean.getMsgball());
            FloatButton.show(getActivity(), hasMsg, true, true, this);
        }
    }

    /**
     * 登录入口
     * 设计中会出现两种情况需要处理：
     * 1.第一次调用登录，此时需要启动一个弹出页面
     * 2.调用登录，但目前的登录接口还在处理中
     */
    protected void login(LoginListener loginListener) {
        // While the login UI is showing, a repeat call is only logged and the new listener is
        // neither stored nor called.
        if (LogIOManager.LOGIO_MANAGER.isShowingLoginUI()) {
            LogUtil.log(SDK_TAG, "调用登录调用，但目前的登录接口还在处理中");
        } else {
            // baseVerify is computed now and passed as a boolean: true only when the activity is
            // present and the network is up.
            LogIOManager.LOGIO_MANAGER.login(getActivity(), baseVerify(), loginListener);
        }
    }

    /**
     * 支付业务逻辑
     */
    protected void hwPay(final PayParam payParam, final GooglePayListener listener) {
        LogUtil.log(SDK_TAG, "调用 HWpay: " + payParam);
        // approvedToOperate needs the activity, the network and a valid stored user; when it
        // fails, the listener is not called.
        if (!approvedToOperate()) {
            LogUtil.log("HuowuSdk#hwPay", "支付批准校验出错");
            return;
        }
        if (payParam == null) {
            SystemUtil.toast(getActivity(), "支付参数不能为空");
            return;
        }

        // The product-click event is sent before the pay-way request, so it is reported even when
        // that request later fails.
        DataReportingUtils.sendClickProductEvent(
                getActivity(),
                payParam.getCpOrderNo(),
                payParam.getProductId(),
                payParam.getAmount(),
                payParam.getSubject(),
                payParam.getRoleId(),
                mHwUser.getUid());
        DialogManage.showProgressDialog(getActivity());
        // The session id is read once and reused for both the pay-way request and the selection
        // page, so both use the same session.
        final String sessionId = mHwUser.getSessionId();
        PayUtils.getPayWay(payParam, sessionId, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String jsonStr) {
                LogUtil.logReponse("getPayWay", jsonStr);
                DialogManage.hideProgressDialog(getActivity());
                XLog.i("获取支付方式的结果：" + jsonStr);
                try {
                    JSONObject payObj = new JSONObject(jsonStr);
                    // A missing "way" key yields -1 and a failure, 1 goes to googlePay, and any
                    // other value opens the selection page. Example: {"way":3} starts the page
                    // with the hwpay and sessionId extras.
                    int payWay = payObj.optInt("way", -1);
                    switch (payWay) {
                        case -1:
                            // Calls this callback's own onRequestFail, so the listener receives
                            // the NO_MATCH_PAYWAY code with the default-value note appended to the
                            // message.
                            onRequestFail(ErrorEnum.NO_MATCH_PAYWAY.getErrorCode(), ErrorEnum.NO_MATCH_PAYWAY.getErrorMsg() + " ,way is default value -1");
                            break;
                        case 1:
                            googlePay(payParam, listener);
                            break;
                        default:
                            Intent intent = ContainerActivity.createIntent(getActivity(),
                                    MethodTypeEnum.METHOD_TYPE_PAYSELECT);
                            intent.putExtra("hwpay", payParam);
                            intent.putExtra("sessionId", sessionId);
                            // startForPay hands the listener to ContainerActivity, so the
                            // selection page reports the final result itself.
                            ContainerActivity.startForPay(getActivity(), intent, listener);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures reach the listener with the parse-error code, and the
                    // exception message is appended to the error text.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg() + e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String content) {
                LogUtil.logReponse("getPayWay", content);
                DialogManage.hideProgressDialog(getActivity());
                // An empty response counts as no matching pay way, and the server's content
                // becomes the error message.
                onRequestFail(ErrorEnum.NO_MATCH_PAYWAY.getErrorCode(), content);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("getPayWay", errorCode, errorMessage);
                // Every failure path ends here, so listener must be non-null whenever a failure
                // can happen.
                listener.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 退出业务逻辑
     */
    protected void exit(ExitListener exitListener) {
        // The listener is stored before verification so that exit() can report to it later; when
        // verification fails, no page or dialog is shown and the listener is not called.
        mHwExitListener = exitListener;
        LogUtil.log(SDK_TAG, "come Huowu sdk exit");
        if (!baseVerify()) {
            LogUtil.log("HuowuSdk#exit", "退出游戏基础校验失败");
            return;
        }
        //开关打开时显示退出页面
        if (SharedPreferencesUtil.getData("sw_close", "0").equals("1")) {
            Intent intent = ContainerActivity.createIntent(getActivity(),
                    MethodTypeEnum.METHOD_TYPE_EXIT);
            ContainerActivity.start(getActivity(), intent);
            return;
        }
        //否则直接弹出退出框
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(getActivity());
                dialog.setTextTitles(ResourcesUtils.getXmlString("exit_game_title"),
                        ResourcesUtils.getXmlString("exit_game_content"),
                        ResourcesUtils.getXmlString("exit_game_continue_to_leave"),
                        ResourcesUtils.getXmlString("exit_game_temporary_stay"));
                dialog.setListener(new DialogBackListener() {
                    @Override
                    public void back(boolean isContinue) {
                        // Only the continue choice with a stored listener runs exit(), which
                        // clears state and reports 1; the other choice only logs, and the game
                        // keeps running.
                        if (isContinue && mHwExitListener != null) {
                            LogUtil.log("退出选择", "退出游戏");
                            exit();
                        } else {
                            LogUtil.log("退出选择", "暂不离开");
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    private void toUserCenter() {
        if (!approvedToOperate()) {
            LogUtil.log("HuowuSdk#exit", "退出游戏批准校验失败");
            return;
        }
        Intent intent = ContainerActivity.createIntent(getActivity(),
                MethodTypeEnum.METHOD_TYPE_USERCENTER);
        // The "user" extra carries the tourist flag, for example true for a visitor account.
        intent.putExtra("user", mHwUser.isTourist());
        ContainerActivity.start(getActivity(), intent);
    }

    private void toMsgCenter() {
        if (!approvedToOperate()) {
            LogUtil.log("HuowuSdk#toMsgCenter", "消息界面批准校验失败");
            return;
        }
        Intent msgIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_MSG_CENTER);
        ContainerActivity.start(getActivity(), msgIntent);
    }

    private void toAppCommunity() {
        if (!approvedToOperate()) {
            LogUtil.log("HuowuSdk#toAppCommunity", "社区界面批准校验失败");
            return;
        }
        Intent comIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_COMMUNITY);
        ContainerActivity.start(getActivity(), comIntent);
    }

    private void toCustomerService() {
        if (!approvedToOperate()) {
            LogUtil.log("HuowuSdk#toCustomerService", "客服界面批准校验失败");
            return;
        }
        Intent intent = ContainerActivity.createIntent(getActivity(),
                MethodTypeEnum.METHOD_TYPE_CUSTOMER);
        ContainerActivity.start(getActivity(), intent);
    }

    /**
     * Clears the user and Constant.iParam, unregisters the network receiver (and drops it) while
     * the activity is still alive, then reports 1 to the exit listener.
     */
    public void exit() {
        mHwUser = null;
        Constant.iParam = null;
        // When the activity is already gone, the receiver is left registered and mReceiverTag
        // stays true, so a later initBroadcastReceiver will not register it again.
        if (getActivity() != null && mNetworkConnectChangedReceiver != null) {
            getActivity().unregisterReceiver(mNetworkConnectChangedReceiver);
            mNetworkConnectChangedReceiver = null;
            mReceiverTag = false;
        }
        if (mHwExitListener != null) {
            mHwExitListener.ExitListener(1);
        }
    }

    //登出业务逻辑：
    public void logout() {
        // Marks the user offline, closes the button, clears the user and calls outlog. It leaves
        // the receiver and the logout flag unchanged; the decline path of the visitor dialog sets
        // that flag afterwards.
        LogIOManager.LOGIO_MANAGER.setOnLine(false);
        FloatButton.close();
        LogUtil.log(SDK_TAG, "logout");
        mHwUser = null;
        if (mInitListener != null) {
            mInitListener.outlog();
        }
    }

    public void switchLogin(UserInfo userInfo) {
        // A null user reports code 0 to the init listener's switchLogin and stores nothing.
        if (userInfo == null && mInitListener != null) {
            mInitListener.switchLogin(0, null);
            return;
        }
        // Unlike setUser, no upgrade branch exists here, so switching away from a visitor account
        // is still reported as a login.
        mHwUser = userInfo;
        if (mHwUser.isTourist()) {
            showHwQuickGameWindow(); //弹窗，确认后再sendLoginDataToUser()
        } else {
            sendLoginDataToUser();
        }
    }

    /**
     * 外部设置HuowuSdk内部使用用户信息的方法
     */
    public void setUser(UserInfo user) {
        // The login listener is the one LogIOManager stored when login was called.
        final LoginListener loginListener = LogIOManager.LOGIO_MANAGER.getLoginListener();
        // A null user reports code 0 to the login listener and leaves the previous user in place.
        if (user == null && loginListener != null) {
            loginListener.loginListener(0, null);
            return;
        }
        // The previous user is checked before mHwUser is overwritten, which is why this check has
        // to come first. Example: stored visitor, new registered user →
        // sendAccountUpgradeDataToUser.
        boolean isVisitorLastTime = false;
        if (mHwUser != null && mHwUser.isTourist()) {
            isVisitorLastTime = true;
        }
        LogUtil.log(SDK_TAG, "之前登录的账号：" + (isVisitorLastTime ? "是游客" : "不是游客"));
        LogUtil.log(SDK_TAG, "现在登录的账号：" + (user.isTourist() ? "是游客" : "不是游客"));
        //赋值给SDK内部工具使用
        mHwUser = user;
        // When the new user's isTourist() is true, a confirm dialog runs first. Otherwise, a
        // previous user with isTourist() true gets the upgrade callback, and anyone else gets the
        // login callback.
        if (mHwUser.isTourist()) {
            showHwQuickGameWindow();
        } else {
            if (isVisitorLastTime) {
                sendAccountUpgradeDataToUser();
            } else {
                sendLoginDataToUser();
            }
        }
    }

    protected void showHwQuickGameWindow() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setTextInfo(ResourcesUtils.getXmlString("tourist_tips"));
        dialog.setListener(new DialogBackListener() {
            @Override
            public void back(boolean isContinue) {
                // Confirming delivers the stored visitor through the login callback; declining
                // clears that user and marks the session as logged out.
                if (isContinue) {
                    LogUtil.log("登陆选择", "登陆回传数据");
                    // Separate tracking events record the confirm and the quit choice.
                    TrackEventUtil.trackEventApp("af_visitor_confirm_login");
                    sendLoginDataToUser();
                } else {
                    TrackEventUtil.trackEventApp("af_visitor_quit_login");
                    // logout runs first so the user is cleared and outlog fires, then the logout
                    // flag is set to true.
                    logout();
                    LogIOManager.LOGIO_MANAGER.setLogout(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Requires mHwUser to be non-null.
     */
    protected void sendLoginDataToUser() {
        UserInfo user = mHwUser;
        LoginBean bean = new LoginBean();
        bean.setMobile(user.getMobile());
        bean.setUid(user.getUid());
        bean.setUserName(user.getNickname());
        bean.setSessionId(user.getSessionId());
        LogUtil.log(SDK_TAG, "登陆成功回调参数===" + bean.toString());
        // The uid and nickname are added to the list of accounts used on this device before the
        // listener is told.
        Constant.maccountMain.add(user.getUid(), user.getNickname()); // 记下本机登录过的账号
        // The saved "fristlogin" value defaults to true and is set to false on the first login or
        // upgrade delivered.
        if ((Boolean) SharedPreferencesUtil.getData("fristlogin", true)) {
            SharedPreferencesUtil.saveData("fristlogin", false);
        }
        LoginListener loginListener = LogIOManager.LOGIO_MANAGER.getLoginListener();
        // The online flag and the button change only when a login listener exists; without one,
        // the user stays stored but nothing is shown or reported.
        if (loginListener != null) {
            LogIOManager.LOGIO_MANAGER.setOnLine(true);
            // The button is closed before showFloatButton so that it is shown again with flags
            // matching the current user.
            FloatButton.close();
            //登陆成功之后，显示悬浮框
            showFloatButton();
            loginListener.loginListener(1, bean);
        }
    }

    /**
     * Builds the same bean as sendLoginDataToUser, but also sends a visitor-upgrade event and
     * reports through the init listener's accountUpgrade instead of the login listener.
     */
    protected void sendAccountUpgradeDataToUser() {
        UserInfo user = mHwUser;
        LoginBean bean = new LoginBean();
        bean.setMobile(user.getMobile());
        bean.setUid(user.getUid());
        bean.setUserName(user.getNickname());
        bean.setSessionId(user.getSessionId());
        LogUtil.log(SDK_TAG, "游客升级回调参数===" + bean.toString());
        Constant.maccountMain.add(user.getUid(), user.getNickname()); // 记下本机登录过的账号
        // Uses the application's base context, so the report does not depend on the host activity
        // still being alive.
        DataReportingUtils.sendVisitorUpgradeEvent(FDApplication.getInstance().getBaseContext(), user.getUid());
        if ((Boolean) SharedPreferencesUtil.getData("fristlogin", true)) {
            SharedPreferencesUtil.saveData("fristlogin", false);
        }
        if (mInitListener != null) {
            LogIOManager.LOGIO_MANAGER.setOnLine(true);
            FloatButton.close();
            //登陆成功之后，显示悬浮框
            showFloatButton();
            mInitListener.accountUpgrade(bean);
        }
    }



    /**
     * facebook分享
     */
    protected void fbShare(ShareParam shareParam, ShareListener listener) {
        // A null parameter is only logged, and the listener is not called.
        if (shareParam == null) {
            LogUtil.log(SDK_TAG, "调用fbShare传入参数ShareParam为null");
            return;
        }
        LogUtil.log(SDK_TAG, "调用 fbShare: " + shareParam.toString());
        FbShareUtil.share(getActivity(), shareParam, listener);
    }

    /**
     * 上报角色等级
     *
     * @param trackLevelParam 角色等级信息
     */
    protected void trackLevel(TrackLevelParam trackLevelParam) {

        // A level of zero or below is logged, but there is no return, so the event is still sent
        // with that value.
        if (trackLevelParam.getLevel() <= 0) {
            LogUtil.log(SDK_TAG, "Level must Greater than zero");
        }
        DataReportingUtils.sendLevelEvent(FDApplication.getInstance().getBaseContext(), trackLevelParam.getLevel());
    }

    //悬浮层统一事件处理
    @Override
    public void eventCode(int eventCode) {
        // Community, customer service and message center each need a loaded config and their own
        // switch equal to "1". A null config is ignored without any message, and any other switch
        // value shows the coming_soon toast. Example: getCustomer returns "0" → toast.
        switch (eventCode) {
            case USER_CENTER_VIEW:
                toUserCenter();
                break;
            case COMMUNITY_VIEW:
                if (Constant.appConfigBean == null) {
                    return;
                }
                if (!"1".equals(Constant.appConfigBean.getCommunity())) {
                    ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    return;
                }
                toAppCommunity();
                break;
            case CUSTOMER_SERVICE_VIEW:
                if (Constant.appConfigBean == null) {
                    return;
                }
                if (!"1".equals(Constant.appConfigBean.getCustomer())) {
                    ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    return;
                }
                toCustomerService();
                break;
            case HIDE_FLOAT_WINDOW_VIEW:
                // Hiding only closes the button; the stored user and the online flag stay as they
                // were.
                FloatButton.close();
                break;
            case MSG_CENTER_VIEW:
                if (Constant.appConfigBean == null) {
                    return;
                }
                if (!"1".equals(Constant.appConfigBean.getMsgball())) {
                    ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    return;
                }
                toMsgCenter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        FloatButton.onPause();
    }

    @Override
    public void onResume() {
        FloatButton.onResume();
        // Messages are refreshed only while a user is stored.
        if(mHwUser!=null){
            EnvelopedDataUtil.refreshMsg(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Closes the button and clears the user. The receiver is unregistered only when it exists,
        // the activity is alive and mReceiverTag is true, and then both are reset so initSdk can
        // register it again.
        LogUtil.log(SDK_TAG, "onDestroy");
        FloatButton.close();
        mHwUser = null;
        if (mNetworkConnectChangedReceiver != null && getActivity() != null) {
            if(mReceiverTag){
                getActivity().unregisterReceiver(mNetworkConnectChangedReceiver);
                mNetworkConnectChangedReceiver = null;
                mReceiverTag = false;
            }
        }
    }

    @Override
    public void onStart() {
        LogUtil.log(SDK_TAG, "onStart");
    }

    @Override
    public void onStop() {
        LogUtil.log(SDK_TAG, "onStop");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(SDK_TAG, "onActivityResult");
        //facebook分享功能的回调
        FbShareUtil.onActivityResult(requestCode, resultCode, data);
        //Google支付的结果回调
        if (requestCode == GooglePayTools.RC_REQUEST && PayUtils.getGooglePayTools() != null) {
            LogUtil.log(SDK_TAG, "进入Google直储回调处理");
            PayUtils.getGooglePayTools().getHandleActivityResultData(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestart() {
        LogUtil.log("onRestart", "onRestart");
    }

    private boolean baseVerify() {
        boolean access;
        // The result depends only on the activity and the network; an empty DIST_NAME is logged
        // but does not change it. Example: activity present and network down → false, with the
        // network line logged.
        if (getActivity() == null || !SystemUtil.isNetworkAvailable()) {
            access = false;
            if (getActivity() == null) {
                LogUtil.log(SDK_TAG, "baseVerify-》getActivity() == null");
            }
            if (TextUtils.isEmpty(Constant.DIST_NAME)) {
                LogUtil.log(SDK_TAG, "baseVerify-》Constant.DIST_NAME为空");
            }
            if (!SystemUtil.isNetworkAvailable()) {
                LogUtil.log(SDK_TAG, "baseVerify-》网络异常");
            }
        } else {
            access = true;
            LogUtil.log(SDK_TAG, "baseVerify-》正常");
        }
        return access;
    }

    private boolean approvedToOperate() {
        // Adds UserInfo.isValid on the stored user to baseVerify, so every user page and pay call
        // also needs a logged-in user.
        return baseVerify() && UserInfo.isValid(mHwUser);
    }

    /**
     * 谷歌支付：添加统计字段后下订单
     *
     * @param payParam 支付参数
     * @param listener  谷歌支付的回调接口
     */
    private void googlePay(final PayParam payParam, final GooglePayListener listener) {
        // Puts payWay and payment_channel, both "99", in the order parameters, adds the AppsFlyer
        // keys from the host, then places the order with the current session.
        XLog.d("谷歌支付");
        final String payWay = "99";
        // 支付方式
        final String paymentChannel = "99";
        // 支付渠道 payWay paymentChannel 99 谷歌

        Map<String, String> newParams = new HashMap<>();
        newParams.put("payWay", payWay);
        newParams.put("payment_channel", paymentChannel);

        final Activity host = getActivity();
        // When the activity has been collected, no order is placed and the listener is never
        // called.
        if (host != null) {
            EnvelopedDataUtil.addAppsFlyerKeys(host, newParams);
            // Only logs the AppsFlyer uid, the package name and the advertiser id that go with the
            // order.
            XLog.v("下订单接口添加统计的字段，" + "appsflyerUid：" + AppsFlyerLib.getInstance().getAppsFlyerUID(host) + ",appsflyerDevKey：YOUR_APPSFLYER_DEV_KEY,appleId：" + host.getPackageName() + ",appsflyerIde：" + AppsFlyerProperties.getInstance().getString("advertiserId"));

            PayUtils.addOrderInfo(host, mHwUser.getSessionId(), payParam, newParams, listener);
        }
    }

    private void sdkReportInstall() {
        // Skips reporting when the saved "send_app_install" value is true; this method does not
        // set that value itself.
        boolean isReported = (Boolean) SharedPreferencesUtil.getData("send_app_install", false);
        if (isReported) {
            LogUtil.log("HWSDK", "之前已上报安装事件，无需重复上报");
            return;
        }
        LogUtil.log("HWSDK", "之前未上报安装事件，需上报安装事件");
        DataReportingUtils.doAppInstall(getActivity());
    }

    private void getOtherReportChannel() {
        LogUtil.log("HWSDK", "getOtherReportChannel()");
        // The saved "data_report_type" defaults to -1, and that value is passed to the channel
        // lookup unchanged.
        int dataReportType = (Integer) SharedPreferencesUtil.getData("data_report_type",-1);
        LogUtil.log("HWSDK", "目前统计安装事件的标识符type为：" + dataReportType);
        GetStatisticsChannel.getInstance().getChannel(dataReportType);
    }

    /**
     * 调用初始化成功的回调，在UI线程中通知调用者
     */
    public void executeInitSuccessCallback() {
        //三个异步都完成之后才能够进行初始化成功
        if (Constant.isLoadUI && Constant.isGetAppConfig && Constant.isSdkParamValid) {
            // With no live activity there is nothing to post to, so no callback is made.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {//需要回调初始化成功
                        if (mInitListener != null) {
                            LogUtil.log("初始化成功");
                            mInitListener.initListener(1, "初始化成功");
                        }
                    }
                });
            }
        }
    }

    /**
     * 判断是否需要调取官网页面
     *
     * @param context
     * @param zoomeyGetSwitchListener
     */
    protected void getSwitchConfig(@NonNull Activity context, ZOOMEYGetSwitchListener zoomeyGetSwitchListener) {
        // Returns silently on null arguments despite the annotation. The stored activity is then
        // replaced with this one, so getActivity and jumpToVestUrl use it afterwards.
        if (context == null || zoomeyGetSwitchListener == null) {
            return;
        }
        LogUtil.e("Vest开始请求结果:");
        mWeakReferInitActivity = new WeakReference<Activity>(context);
        HashMap<String, Object> prams = new HashMap<>();
        // Posts an empty parameter map to the vest URL from UrlUtils.
        HttpPoster.getInstance().post(UrlUtils.getVestApiUrl(), prams, new HttpListener() {
            @Override
            public void succeed(String result) {
                try {
                    LogUtil.e("Vest请求结果:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        // getJSONObject and getString throw JSONException when "data" or "result"
                        // is missing, which the catch turns into getSwitchFailed.
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            String switchStatus = dataJsonObject.getString("result");
                            if (!TextUtils.isEmpty(switchStatus)) {
                                // "opencp" calls getOpenCp. Any other non-empty result reports
                                // success with true and is opened as a web URL, while an empty
                                // result reports false.
                                if(TextUtils.equals("opencp",switchStatus)){
                                    zoomeyGetSwitchListener.getOpenCp();
                                }else{
                                    zoomeyGetSwitchListener.getSwitchSuccess(true);
                                    jumpToVestUrl(switchStatus);
                                }
                            } else {
                                zoomeyGetSwitchListener.getSwitchSuccess(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("Vest响应异常");
                    zoomeyGetSwitchListener.getSwitchFailed();
                }
            }

            @Override
            public void fail(String errorStr) {
                LogUtil.e("Vest请求失败");
                zoomeyGetSwitchListener.getSwitchFailed();
            }
        });
    }

    /**
     * 在网页容器中打开返回的网址，并关闭当前页面
     */
    private void jumpToVestUrl(String url) {
        LogUtil.e("Vest游客请求参数列表");
        // Opens the URL in the community page with an empty vestSessionId, then finishes the
        // activity that getSwitchConfig stored.
        Intent comIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_COMMUNITY);
        comIntent.putExtra("webUrl", url);
        comIntent.putExtra("vestSessionId", "");
        ContainerActivity.start(getActivity(), comIntent);
        getActivity().finish();
    }


    /**
     * 获取定位的功能已屏蔽
     *
     * @param context
     * @param listener
     */
    public void getCurrentLocation(Context context, IGetLocationListener listener) {
        // Always fails at once with -1, and listener must be non-null.
        listener.onReceiveLocationFail(-1, "该功能已被屏蔽");
    }

    /**
     * Held here because BootObserver keeps its listener only weakly: once the wallet app is
     * installed, observing stops and the wallet pay goes on.
     */
    private final BootObserver.PackageListener mWalletInstallListener = new BootObserver.PackageListener() {
        @Override
        public void onPackageChanged(String pkgName) {
            // Only the wallet app's package counts; other package changes are ignored and
            // observing goes on.
            if (TextUtils.equals(pkgName, Constant.GOOGLE_WALLET_APP)) {
                BootObserver.INSTALL_OBSERVER.stopToObserve();
                // Uses the params and listener saved by the latest startWalletPay; the activity
                // passed is null if it has been collected since.
                WalletManager.WALLET_MANAGER.prepareToPay(mWeakReferWalletActivity.get(), mWalletPayParams, mWalletPrepareListener);
            }
        }
    };

    /**
     * 开始钱包支付
     *
     * @param activity 启动支付的Activity页面
     * @param params   支付参数配置内容
     * @param listener 钱包预支付操作的回调接口
     */
    public void startWalletPay(final Activity activity, PayParam params, final IWalletPrepareListener listener) {
        // Stored in fields so the install listener can use them later; a new call replaces any pay
        // that is still waiting.
        mWalletPayParams = params;
        mWalletPrepareListener = listener;
        // The activity reference is created only once wallet info succeeds, and that success
        // decides between the install dialog and an immediate prepare.
        WalletManager.WALLET_MANAGER.getWalletInfo(activity.getBaseContext(), new IGetWalletInfoListener() {
            @Override
            public void getInfoSuccess(WalletEntity entity) {
                mWeakReferWalletActivity = new WeakReference<Activity>(activity);
                // When the wallet app is missing, the install dialog is shown; its confirm watches for
                // the app's install and prepares the pay once it is there.
                if (!AppUtils.isAppExist(FDApplication.getInstance(), Constant.GOOGLE_WALLET_APP)) {
                    WalletManager.WALLET_MANAGER.showConfirmInstallDialog(mWeakReferWalletActivity.get(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Observing begins only when the dialog's confirm button is clicked.
                            BootObserver.INSTALL_OBSERVER.startToObserve(mWalletInstallListener);
                        }
                    });
                } else {
                    WalletManager.WALLET_MANAGER.prepareToPay(mWeakReferWalletActivity.get(), mWalletPayParams, mWalletPrepareListener);
                }
            }

            @Override
            public void getInfoFail(int errorCode, String errorMsg) {
                // A failure to get wallet info goes straight to the caller's listener, with no
                // install check.
                listener.failToPrepareWallet(errorCode, errorMsg);
            }
        });
    }

    /**
     * 记录角色事件
     *
     * @param roleBean 上传上来的角色信息
     */
    void recordRoleInfo(RoleBean roleBean) {
        // The role is always stored, but it is posted with the uid only when RoleManager reports
        // it as not yet sent. getUser must be non-null here.
        LogUtil.log("recordRoleInfo", roleBean.toString());
        RoleManager.HW_ROLE_MANAGER.setRoleBean(roleBean);
        int uid = HUOWU_SDK.getUser().getUid();

        boolean isSameRole = RoleManager.isReportedThisRole(roleBean);
        if (!isSameRole) {
            RoleManager.HW_ROLE_MANAGER.postRoleInfo(uid);
        } else {
            LogUtil.log("recordRoleInfo", "已上传过该角色id " + roleBean.getRoleId());
        }
    }

    /**
     * 事件统计上报入口
     *
     * @param eventTokenUrl
     */
    void uploadEventStatistics(String eventTokenUrl) {
        // Each overload fills the missing arguments with null, and StatisticsManager always
        // receives null as its third argument.
        uploadEventStatistics(eventTokenUrl, null);//转换成调用统计基本的方法
    }

    void uploadEventStatistics(String eventTokenUrl, Bundle bundle) {
        uploadEventStatistics(eventTokenUrl, bundle, null);
    }

    void uploadEventStatistics(String eventTokenUrl, Bundle bundle, Integer integer) {
        StatisticsManager.uploadLaunchEvent(eventTokenUrl, bundle, null, integer);
    }

    //单独展示隐私业务弹框
    void showPrivacyPolicyByWhiteDialog(final Activity activity, final PrivacyPolicyMenuListener listener) {
        // Adds the public keys and method "GetPrivacyPolicyInfo" to the parameters, then posts
        // them to the features URL.
        HashMap<String, String> params = new HashMap<>();
        String url = UrlUtils.featuresApiUrl();
        EnvelopedDataUtil.addPublicKeys(activity, params);
        params.put("method", "GetPrivacyPolicyInfo");
        LogUtil.logUrl("获取隐私政策内容", url, params);
        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String jsonStr) {
                LogUtil.log("获取隐私政策内容", jsonStr);
                try {
                    // Any exception from parsing or showing the dialog becomes the parse-error
                    // code. That path, and the empty and fail handlers, only log, so the listener
                    // is not called.
                    PrivacyPolicy privacyPolicy = PrivacyPolicy.parseByResponseData(jsonStr);
                    PrivacyPolicyManager.showWhiteDialog(activity, privacyPolicy, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg());
                }
            }

            @Override
            public void onResponseDataEmpty(String content) {
                LogUtil.log("获取隐私政策内容", content);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("获取隐私政策内容", errorCode, errorMessage);
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, params, callback);
    }

    /**
     *  给开发者提供的获取 隐私政策内容，由Sdk内部提供网络请求方法
     * @param activity 获取隐私政策内容的当前界面
     * @param getPrivacyPolicyListener 点击获取内容后的内容回调监听器
     */
    public void getPrivacyPolicy(Activity activity,GetPrivacyPolicyListener getPrivacyPolicyListener) {
        // Delegates the request and its callback to PrivacyPolicyManager.
        PrivacyPolicyManager.PRIVACYPOLICYMANAGER.getPrivacyPolicy(activity,getPrivacyPolicyListener);
    }
}
