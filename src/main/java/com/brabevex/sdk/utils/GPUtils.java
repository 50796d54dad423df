/*
 * Google Play helpers. One checks Play services through GoogleApiAvailability. The other opens an
 * app's store listing, trying the Play Store app first and falling back to the web listing URL.
 */
package com.brabevex.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play 相关工具
 */
public class GPUtils {

    /**
     * 设备上的 Google Play 服务是否可用
     */
    public static boolean getGPServicesAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // The raw status is logged so a non-SUCCESS code can be told apart in the logs; only
        // SUCCESS counts as available.
        LogUtil.log("GPUtils", "isGooglePlayServicesAvailable: " + result);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * 打开 Google Play 中该应用的详情页，没有商店应用时用浏览器打开
     */
    public static void openGoogleMarket(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        // Pinning the package makes startActivity throw ActivityNotFoundException when the Play
        // Store app is absent, and that exception triggers the web fallback.
        intent.setPackage("com.android.vending");
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
