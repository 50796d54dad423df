/*
 * Builds a floating ball and a pop-out menu from plain views and adds them to the activity's
 * content frame, vertically centred at the start edge. All state lives in static fields, so only
 * one ball exists at a time. show first calls close to detach any earlier one, and close clears
 * the fields before removing the old root. Tapping the ball refreshes the unread count and toggles
 * the menu; tapping an item hides the menu and passes its code to the listener. onPause collapses
 * the menu and onResume refreshes the count.
 */
package com.brabevex.sdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.listener.FloatEventListener;
import com.brabevex.sdk.utils.LogUtil;

/**
 * 登录后显示在游戏界面上的悬浮球（加在游戏 Activity 的内容区域上，不是系统悬浮窗）。
 * 点击悬浮球展开菜单，菜单项把事件码交给 FloatEventListener：
 * 0 用户中心，1 社区，2 客服，3 隐藏，4 消息中心。
 */
public class FloatButton {
    private static final int USER_CENTER = 0;
    private static final int COMMUNITY = 1;
    private static final int CUSTOMER_SERVICE = 2;
    private static final int HIDE = 3;
    private static final int MSG_CENTER = 4;

    /**
     * These views are null whenever no ball is shown; sMsgItem is also null when the messages
     * entry was not requested, and updateMsgCount then shows no counts at all.
     */
    private static LinearLayout sRoot;
    private static LinearLayout sMenu;
    private static TextView sBall;
    private static TextView sMsgItem;

    /**
     * @param msg       是否显示消息中心入口
     * @param community 是否显示社区入口
     * @param customer  是否显示客服入口
     */
    public static void show(Activity activity, boolean msg, boolean community, boolean customer,
                            final FloatEventListener listener) {
        if (activity == null) {
            return;
        }
        close();
        LogUtil.log("FloatButton", "show msg:" + msg + " community:" + community + " customer:" + customer);
        float density = activity.getResources().getDisplayMetrics().density;
        // 48 dp in pixels, e.g. 144 px at density 3.0; it is the ball's width and height and the
        // menu's height, and half of it is the menu's corner radius.
        int size = (int) (48 * density);

        sRoot = new LinearLayout(activity);
        sRoot.setGravity(Gravity.CENTER_VERTICAL);
        sBall = new TextView(activity);
        sBall.setGravity(Gravity.CENTER);
        sBall.setTextColor(Color.WHITE);
        GradientDrawable ballShape = new GradientDrawable();
        ballShape.setShape(GradientDrawable.OVAL);
        ballShape.setColor(Color.parseColor("#E0FF8800"));
        sBall.setBackgroundDrawable(ballShape);
        sBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reread on each tap so the labels follow Constant.numOfMsg as it is at that
                // moment.
                updateMsgCount();
                sMenu.setVisibility(sMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        sRoot.addView(sBall, new LinearLayout.LayoutParams(size, size));

        sMenu = new LinearLayout(activity);
        sMenu.setVisibility(View.GONE);
        GradientDrawable menuShape = new GradientDrawable();
        menuShape.setCornerRadius(size / 2f);
        menuShape.setColor(Color.parseColor("#CC000000"));
        sMenu.setBackgroundDrawable(menuShape);
        // Menu order: User Center, then Messages, Community and Customer Service when enabled,
        // then Hide.
        addItem(sMenu, "User Center", USER_CENTER, listener);
        if (msg) {
            sMsgItem = addItem(sMenu, "Messages", MSG_CENTER, listener);
        }
        if (community) {
            addItem(sMenu, "Community", COMMUNITY, listener);
        }
        if (customer) {
            addItem(sMenu, "Customer Service", CUSTOMER_SERVICE, listener);
        }
        addItem(sMenu, "Hide", HIDE, listener);
        sRoot.addView(sMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        // Runs after the items exist so the ball and the messages entry carry their labels before
        // first display.
        updateMsgCount();

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(sRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    private static TextView addItem(LinearLayout menu, String text, final int code, final FloatEventListener listener) {
        TextView item = new TextView(menu.getContext());
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (12 * menu.getResources().getDisplayMetrics().density);
        item.setPadding(padding, 0, padding, 0);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked because close may have run since this item was built, leaving the field
                // null.
                if (sMenu != null) {
                    sMenu.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.eventCode(code);
                }
            }
        });
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return item;
    }

    /**
     * 未读消息数显示在悬浮球和消息中心入口上
     */
    private static void updateMsgCount() {
        if (sBall == null) {
            return;
        }
        // Example: with the messages entry shown and numOfMsg 3, the ball reads "SDK 3" and the
        // entry "Messages (3)"; with no entry or a count of 0 or less, both show plain text.
        boolean hasUnread = sMsgItem != null && Constant.numOfMsg > 0;
        sBall.setText(hasUnread ? "SDK " + Constant.numOfMsg : "SDK");
        if (sMsgItem != null) {
            sMsgItem.setText(hasUnread ? "Messages (" + Constant.numOfMsg + ")" : "Messages");
        }
    }

    /**
     * 可在任意线程调用（登出可能来自页面的 JavaScript 线程），移除在主线程进行
     */
    public static void close() {
        // The fields are cleared at once on the calling thread so a following show starts fresh,
        // while the captured root is still removed afterwards.
        final View root = sRoot;
        sRoot = null;
        sMenu = null;
        sBall = null;
        sMsgItem = null;
        if (root == null) {
            return;
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (root.getParent() != null) {
                    ((ViewGroup) root.getParent()).removeView(root);
                }
            }
        };
        // On the main thread the view is detached at once; from any other thread the removal is
        // posted to the view's own queue, since views may only be changed on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            remove.run();
        } else {
            root.post(remove);
        }
    }

    public static void onPause() {
        if (sMenu != null) {
            sMenu.setVisibility(View.GONE);
        }
    }

    public static void onResume() {
        updateMsgCount();
    }
}
