/*
 * Keeps a single loading dialog in a static field shared by all callers. Each method posts its
 * work to the given activity's UI thread, so the field is only touched there. A null activity
 * makes any method return at once.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * 全局唯一的加载框（布局 zo_loading_common），可在任意线程调用，切换到 activity 的 UI 线程执行
 */
public class DialogManage {

    /**
     * Cleared on hide, so a later setMessage does nothing until the next show.
     */
    private static Dialog sProgressDialog;

    public static void showProgressDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is finishing, because it would no longer host the
                // dialog's window.
                if (activity.isFinishing()) {
                    return;
                }
                // A dialog already showing for the same activity is kept. One showing for another
                // activity is dismissed and replaced, so only one dialog is tracked at a time.
                if (sProgressDialog != null && sProgressDialog.isShowing()) {
                    if (sProgressDialog.getOwnerActivity() == activity) {
                        return;
                    }
                    sProgressDialog.dismiss();
                }
                Dialog dialog = new Dialog(activity, ResourcesUtils.style("zo_full_screen_dialog"));
                dialog.setContentView(ResourcesUtils.layout("zo_loading_common"));
                // Neither the back key nor a tap outside closes it; in this class only
                // hideProgressDialog dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // The owner is recorded so the next show call can tell which activity the current
                // dialog belongs to.
                dialog.setOwnerActivity(activity);
                sProgressDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void hideProgressDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works from any activity, not only the owner, and clears the field even if the
                // dialog had already stopped showing.
                if (sProgressDialog != null) {
                    if (sProgressDialog.isShowing()) {
                        sProgressDialog.dismiss();
                    }
                    sProgressDialog = null;
                }
            }
        });
    }

    public static void setMessage(Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sProgressDialog != null) {
                    // Finds zo_tv_content by resource name; if the layout has no such view, the
                    // text stays as it was.
                    TextView content = (TextView) sProgressDialog.findViewById(ResourcesUtils.id("zo_tv_content"));
                    if (content != null) {
                        content.setText(msg);
                    }
                }
            }
        });
    }
}
