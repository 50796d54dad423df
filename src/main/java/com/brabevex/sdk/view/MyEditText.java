/*
 * Reports a released back key to a BackListener from onKeyPreIme, which runs before the input
 * method handles the key. The event then goes on to the standard handling, so the listener only
 * observes it. Only ACTION_UP counts, so one press calls back once.
 */
package com.brabevex.sdk.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 返回键收起输入法时通知 BackListener 的输入框
 */
public class MyEditText extends EditText {

    public interface BackListener {
        void back(TextView textView);
    }

    private BackListener mBackListener;

    public MyEditText(Context context) {
        super(context);
    }

    public void setBackListener(BackListener backListener) {
        mBackListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBackListener != null) {
            mBackListener.back(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
