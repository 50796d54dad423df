/*
 * Collects device and network facts for request bodies, plus random strings, manifest meta-data
 * and toasts. The device getters read system services through the FDApplication singleton. They
 * turn a missing service, a null value or any thrown exception into an empty string, logging the
 * exception through LogUtil. getMetaData returns null instead, and getRandomString draws from one
 * shared SecureRandom over a 62-character alphabet.
 */
package com.brabevex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.brabevex.sdk.FDApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;

/**
 * 设备与系统信息。取值会放进表单请求体，取不到时返回 "" 而不是 null。
 */
public class SystemUtil {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FDApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline, and so does a network that
        // exists but is not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) FDApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 未授权 READ_PHONE_STATE 或系统不再提供
            LogUtil.log("SystemUtil", "getIMEI: " + e);
            return "";
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists interfaces
            // and their addresses, so with several active networks that order decides which one
            // wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log("SystemUtil", "getLocalIpAddress: " + e);
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getAdresseMAC() {
        try {
            // WifiManager is taken from the application context; a null info or null MAC address
            // falls through to the empty string.
            WifiManager wm = (WifiManager) FDApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.log("SystemUtil", "getAdresseMAC: " + e);
        }
        return "";
    }

    /**
     * Example: length 8 gives eight characters, each chosen by nextInt(62); length 0 gives an
     * empty string, and a negative length makes the StringBuilder constructor throw.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * application 节点下的 meta-data，读取失败返回 null
     */
    public static Bundle getMetaData(Context context) {
        try {
            // metaData is itself null when the application declares no meta-data, so callers get
            // null on both paths.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void toast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so any thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
