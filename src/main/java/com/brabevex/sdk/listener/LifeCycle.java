/*
 * Lets an SDK component receive the host activity's lifecycle events and activity results
 * forwarded to it.
 */
package com.brabevex.sdk.listener;

import android.content.Intent;

/**
 * 宿主 Activity 的生命周期回调
 */
public interface LifeCycle {
    void onPause();

    void onResume();

    void onDestroy();

    void onStart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart();
}
