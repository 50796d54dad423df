/*
 * A dialog with a title, body text and one confirm button, configured through chained setters. The
 * setters only store values; onCreate, which runs on first show, copies the non-empty ones into
 * the views and wires the button, so every setter must be called before the dialog is shown.
 * Clicking confirm runs the supplied listener and then dismisses.
 */
package com.brabevex.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brabevex.overseas.R;

public class CommomDialog extends android.app.Dialog implements android.view.View.OnClickListener {

    private String mContent;
    private String mTitle;
    private String mConfirm;
    private TextView mTvPolicyTitle;
    private TextView mTvPolicyContent;
    private TextView mTvPolicyComfirm;


    public CommomDialog(@NonNull Context context) {
        super(context);
    }

    public CommomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private android.view.View.OnClickListener mOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        // Touches outside do not close it, but the back key still can, since no key handling is
        // added.
        setCanceledOnTouchOutside(false);
        mTvPolicyContent = findViewById(R.id.tv_policy_content);
        mTvPolicyTitle = findViewById(R.id.tv_policy_title);
        mTvPolicyComfirm = findViewById(R.id.tv_policy_comfirm);

        if(!TextUtils.isEmpty(mTitle))
        {
            mTvPolicyTitle.setText(mTitle);

        }
        if(!TextUtils.isEmpty(mContent)){
            mTvPolicyContent.setText(mContent);
        }

        if(!TextUtils.isEmpty(mConfirm)){
            mTvPolicyComfirm.setText(mConfirm);
        }

        // If no listener was set before show, confirm gets no click handler and tapping it does
        // nothing.
        if(mOnClickListener != null)
        {
            mTvPolicyComfirm.setClickable(true);
            mTvPolicyComfirm.setOnClickListener(this);
        }
    }

    /**
     * This overload takes a String and returns the dialog for chaining; calling setTitle with a
     * CharSequence or resource id reaches the platform method instead and does not fill the custom
     * title view.
     */
    public CommomDialog setTitle(String mTitle)
    {
        this.mTitle = mTitle;
        return this;
    }

    public CommomDialog setContent(String mContent){
        this.mContent = mContent;
        return this;
    }

    public CommomDialog setOnNevigateClick(android.view.View.OnClickListener onClickListener)
    {

        this.mOnClickListener = onClickListener;
        return this;
    }

    public CommomDialog setConfirm(String confirm)
    {
        this.mConfirm = confirm;
        return this;

    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, so it can still read the dialog's views.
        if(view == mTvPolicyComfirm && mOnClickListener != null) {
            mOnClickListener.onClick(view);
            dismiss();
        }
    }
}
