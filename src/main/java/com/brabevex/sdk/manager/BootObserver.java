/*
 * Watches package install, replace and remove broadcasts through one process-wide enum instance,
 * and passes the package name of each install or replace to a single listener. startToObserve
 * stores the listener weakly and registers the receiver on the application only while not already
 * observing. stopToObserve undoes this and does nothing when not observing, so repeated starts
 * need only one stop.
 */
package com.brabevex.sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;

public enum BootObserver {
    INSTALL_OBSERVER;

    private final IntentFilter mIntentFilter;
    private final PackageReceiver mBootReceiver;
    private WeakReference<PackageListener> mWeakReference;
    private boolean mObserverState;

    /**
     * The "package" data scheme is needed because these broadcasts carry a package: URI, and a
     * filter with actions but no scheme would not match them.
     */
    BootObserver() {
        mBootReceiver = new PackageReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addDataScheme("package");
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    }

    public void startToObserve(PackageListener listener) {
        // A later call replaces the listener even while registered, so only the newest listener is
        // called. It is held weakly, so the caller must keep its own reference or events are
        // dropped without notice.
        mWeakReference = new WeakReference<>(listener);
        if (!mObserverState) {
            FDApplication.getInstance().registerReceiver(mBootReceiver,mIntentFilter);
        }
        mObserverState = true;
        LogUtil.log("startToObserve", "startToObserve");

    }

    public void stopToObserve() {
        if (!mObserverState) {
            return;
        }
        // After clearing, a broadcast still being delivered finds null and skips the callback.
        mWeakReference.clear();
        mObserverState = false;
        FDApplication.getInstance().unregisterReceiver(mBootReceiver);
        LogUtil.log("stopToObserve", "stopToObserve");
    }

    public boolean isObserved() {
        return mObserverState;
    }

    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REMOVED passes the filter but is ignored here.
            if (TextUtils.equals( intent.getAction(), Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals( intent.getAction(), Intent.ACTION_PACKAGE_REPLACED) ) {
                final Uri data = intent.getData();
                if (data != null) {
                    // For data package:com.example.app the scheme-specific part is
                    // com.example.app.
                    String pkgName = data.getSchemeSpecificPart();
                    LogUtil.log("onReceive", intent.getAction()+ "-" +pkgName );
                    PackageListener listener = mWeakReference.get();
                    if ( listener != null ) {
                        listener.onPackageChanged(pkgName);
                    }
                }
            }
        }
    }

    public interface PackageListener {
        void onPackageChanged(String pkgName);
    }

}
