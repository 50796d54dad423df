/*
 * Listens for connectivity-change broadcasts and restarts network initialization with the SDK's
 * current activity when the network is connected and available, except on the first broadcast this
 * receiver sees. Each broadcast that carries network info, connected or not, advances a counter
 * that tells the first broadcast apart from later ones.
 */
package com.brabevex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.net.NetInitializer;
import com.brabevex.sdk.utils.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {


    /**
     * The counter is per instance, so a newly created receiver again treats its first broadcast as
     * the initial state.
     */
    int changeCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                //判断当前是否有网络
                if (NetworkInfo.State.CONNECTED == state && info.isAvailable()) {
                    // 首次回调不重新初始化，仅在网络恢复时执行
                    if (changeCount != 0) {
                        NetInitializer.start(GameSdk.HUOWU_SDK.getActivity());
                    }
                    LogUtil.log("网络监听", "连上");
                } else {
                    LogUtil.log("网络监听", "断开");
                }
                // The counter also advances on disconnects, so a later connect always
                // reinitializes. For example, with the broadcasts connected, disconnected,
                // connected, start runs only on the third.
                changeCount++;
            }
        }
    }
}
