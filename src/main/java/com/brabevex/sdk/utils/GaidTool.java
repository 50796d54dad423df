/*
 * Keeps the Google advertising id in a preferences file. getGaidStr returns the stored value, and
 * when it is empty it starts a background thread that asks Play services for the id and posts it
 * to a Handler, whose handleMessage saves it. So a new id shows up on a later read, not
 * necessarily on the call that started the fetch.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GaidTool {
    private static String gaidFile = "gaid_file";
    private static String gaidKey = "gaid_id";

    /**
     * Created when the class loads, so it is bound to the looper of the thread that first uses
     * GaidTool, and saves run on that thread.
     */
    private static Handler handler = new ThreadHandler();

    public static String getGaidStr(Context context) {
        String gaid = SharedPreferencesUtil.SHARED_PREFERENCES_UTIL.getStringKey(gaidFile, gaidKey);
        if(TextUtils.isEmpty(gaid)) {
            getGaidThread(context, handler);
            // Read again right away, this finds a value only if the handler has already saved one.
            gaid = SharedPreferencesUtil.SHARED_PREFERENCES_UTIL.getStringKey(gaidFile, gaidKey);
        }
        return gaid;
    }

    private static void getGaidThread(final Context context, final Handler handler) {

        if(context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // A null info stores nothing, and any exception, such as Play services being
                    // unavailable, is printed without storing anything.
                    if(info != null) {
                        String gaid = info.getId();
                        Message message = new Message();
                        message.obj = gaid;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String gaid = (String) msg.obj;
            // Writes the id under the same file and key that getGaidStr reads.
            SharedPreferencesUtil.SHARED_PREFERENCES_UTIL.saveStringFile(gaidFile, gaidKey, gaid);
        }
    }

}
