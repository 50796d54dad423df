/*
 * Turns SDK actions into analytics reports. The install report goes through an HttpTrackReporter
 * whose request parameters get the AppsFlyer keys. Each named event is packed into a Bundle and
 * passed to StatisticsManager.uploadLaunchEvent. Every outcome is only logged, except a successful
 * install, which also stores a flag.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.brabevex.sdk.constant.SharePreferenceConstant;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.manager.StatisticsManager;
import com.brabevex.sdk.track.HttpTrackReporter;

import java.util.Map;

/**
 * 数据上报：安装（设备信息）上报到服务器，其余事件按保存的上报类型交给对应渠道（StatisticsManager）
 */
public class DataReportingUtils {

    private static final String TAG = "DataReportingUtils";

    public static final String EVENT_ACTIVE = "af_active";
    public static final String EVENT_LEVEL = "af_level";
    public static final String EVENT_CLICK_PRODUCT = "af_click_product";
    public static final String EVENT_VISITOR_UPGRADE = "af_visitor_upgrade";
    public static final String EVENT_SHARE_SUCCESS = "af_share_success";
    public static final String EVENT_SHARE_FAILED = "af_share_failed";

    /**
     * 上报安装（设备信息），服务器确认后保存 send_app_install，之后不再上报
     */
    public static void doAppInstall(final Activity activity) {
        // fillParams is overridden so that EnvelopedDataUtil.addAppsFlyerKeys adds its entries,
        // using the activity, to the reporter's request parameters.
        final HttpTrackReporter reporter = new HttpTrackReporter(HttpTrackReporter.REPORT_USER_INFO) {
            @Override
            protected void fillParams(Map<String, String> params) {
                EnvelopedDataUtil.addAppsFlyerKeys(activity, params);
            }
        };
        // Only onSuccess writes the flag, so a failed or errored report leaves it unset.
        reporter.setUploadListener(new UploadListener() {
            @Override
            public void onSuccess(String s) {
                // true is autoboxed to Boolean, so saveData takes its Boolean branch.
                SharedPreferencesUtil.saveData(SharePreferenceConstant.KEY_SEND_APP_INSTALL, true);
                LogUtil.log(TAG, "安装事件上报成功 " + reporter.getMethod());
            }

            @Override
            public void onFailure(String s) {
                LogUtil.log(TAG, "安装事件上报失败 " + s);
            }

            @Override
            public void onError(String s) {
                LogUtil.log(TAG, "安装事件上报异常 " + s);
            }
        });
    }

    public static void sendActiveEvent(Context context) {
        // af_active sends an empty Bundle, as do both share events.
        upload(EVENT_ACTIVE, new Bundle());
    }

    public static void sendLevelEvent(Context context, int level) {
        Bundle bundle = new Bundle();
        // Example: level 5 sends af_level with a Bundle holding the int level=5.
        bundle.putInt("level", level);
        upload(EVENT_LEVEL, bundle);
    }

    public static void sendClickProductEvent(Activity activity, String cpOrderNo, String productId, double amount,
                                             String subject, String roleId, int uid) {
        // All six order fields go into one Bundle under their parameter names; amount is stored as
        // a double and uid as an int.
        Bundle bundle = new Bundle();
        bundle.putString("cpOrderNo", cpOrderNo);
        bundle.putString("productId", productId);
        bundle.putDouble("amount", amount);
        bundle.putString("subject", subject);
        bundle.putString("roleId", roleId);
        bundle.putInt("uid", uid);
        upload(EVENT_CLICK_PRODUCT, bundle);
    }

    public static void sendVisitorUpgradeEvent(Context context, int uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        upload(EVENT_VISITOR_UPGRADE, bundle);
    }

    public static void sendShareSuccessEvent(Activity activity) {
        upload(EVENT_SHARE_SUCCESS, new Bundle());
    }

    public static void sendShareFailedEvent(Activity activity) {
        upload(EVENT_SHARE_FAILED, new Bundle());
    }

    private static void upload(final String event, Bundle bundle) {
        // Every event method ends here. The callbacks only log, prefixed with the event name, so
        // callers of the send methods get no result back.
        StatisticsManager.uploadLaunchEvent(event, bundle, new UploadListener() {
            @Override
            public void onSuccess(String s) {
                LogUtil.log(TAG, event + " 上报成功 " + s);
            }

            @Override
            public void onFailure(String s) {
                LogUtil.log(TAG, event + " 上报失败 " + s);
            }

            @Override
            public void onError(String s) {
                LogUtil.log(TAG, event + " 上报异常 " + s);
            }
        }, null);
    }
}
