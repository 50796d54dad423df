/*
 * A full-screen confirmation popup with a title, info text and OK and cancel buttons, whose views
 * and default texts are looked up by name through ResourcesUtils. The constructor builds
 * everything at once, so the setters work any time after construction; each ignores null and keeps
 * the current text. Either button dismisses the popup and then reports true for OK or false for
 * cancel to the DialogBackListener.
 */
package com.brabevex.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brabevex.sdk.listener.DialogBackListener;
import com.brabevex.sdk.utils.ResourcesUtils;

public class Dialog extends android.app.Dialog implements View.OnClickListener {

    TextView textTitle, textInfo;
    TextView tvOk, tvCancel;
    DialogBackListener mHwWindowBackListener;
    Context mContext;

    /**
     * 监听小弹框
     */
    public void setListener(DialogBackListener listener){
        mHwWindowBackListener = listener;
    }


    public Dialog(Context context) {
        // Uses the style found by name; the two-argument constructor accepts any theme id instead.
        this(context, ResourcesUtils.style("zo_full_screen_dialog"));
    }

    public Dialog(Context context, int theme) {
        super(context, theme);
        setContentView(ResourcesUtils.layout("zo_layout_quick_popupwindow"));
        mContext = context;
        textTitle = (TextView) findViewById(ResourcesUtils.id("zo_tv_quick_popupwindow_title"));
        textTitle.setText(ResourcesUtils.getXmlString("tourist_tips_title"));
        textInfo = (TextView) findViewById(ResourcesUtils.id("zo_tv_quick_popupwindow_info"));
        tvOk = (TextView) findViewById(ResourcesUtils.id("zo_tv_quick_popupwindow_ok"));
        tvOk.setText(ResourcesUtils.getXmlString("tourist_tips_start"));
        tvCancel  = (TextView) findViewById(ResourcesUtils.id("zo_tv_quick_popupwindow_cancel"));
        tvCancel.setText(ResourcesUtils.getXmlString("tourist_tips_return"));
        tvOk.setOnClickListener  (this);
        tvCancel.setOnClickListener(this);
        //设置这个dialog不能取消，也就是只有用按钮去操作它，按back键不行。
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * A null argument leaves that text unchanged, e.g. passing null for cancel keeps the default
     * return label set in the constructor.
     */
    public void setTextTitles(String title, String info, String ok, String cancel) {
        setTextTitle(title);
        setTextInfo(info);
        setOKButtonTitle(ok);
        setCancelButtonTitle(cancel);
    }

    public void setTextInfo(String info) {

        if (info != null) {
            textInfo.setText(info);
        }

    }

    public void setTextTitle(String title) {

        if (title != null) {
            textTitle.setText(title);
        }

    }

    public void setOKButtonTitle(String title) {

        if (title != null) {
            tvOk.setText(title);
        }

    }

    public void setCancelButtonTitle(String title) {

        if (title != null) {
            tvCancel.setText(title);
        }

    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs while the popup is already closing; a click
        // with no listener set still closes it.
        dismiss();
        // The two buttons are told apart by view id.
        if (v.getId() == tvOk.getId()) {
            if (mHwWindowBackListener != null) {
                mHwWindowBackListener.back(true);
            }
        } else if(v.getId() == tvCancel.getId()){
            if(mHwWindowBackListener != null){
                mHwWindowBackListener.back(false);
            }
        }
    }
}
