/*
 * Shows one full-screen edit field on a transparent background, sets it up from the launching
 * intent's extras, and returns the trimmed text to the caller as the "editContent" extra with
 * RESULT_OK. onCreate builds the view before it reads the extras, because readIntentParams writes
 * straight into editText. Two paths return the result, the Enter key in dispatchKeyEvent and
 * MyEditText's back callback, and both finish the activity. Each time the window gains focus, the
 * soft keyboard is toggled after a short delay.
 */
package com.brabevex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevex.overseas.R;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.view.MyEditText;

import java.util.Timer;
import java.util.TimerTask;

public class EditTextActivity extends Activity {
    private MyEditText editText;
    LinearLayout rootLayout;
    boolean visible;
    int minLength;
    String value;
    String logTag = "Edittext";
    /**
     * MyEditText receives this callback in createContentView. It returns the same result as the
     * Enter path, so leaving the field this way still delivers the typed text.
     */
    MyEditText.BackListener backListener = new MyEditText.BackListener() {
        @Override
        public void back(TextView editText) {
            String content = EditTextActivity.this.editText.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra("editContent", content);
            LogUtil.log(logTag,"content:"+content);
            setResult(RESULT_OK,data);
            EditTextActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        readIntentParams();
    }

    private View createContentView() {
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        rootLayout.setOrientation(LinearLayout.VERTICAL);

        editText = new MyEditText(this);

        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(editText, editParams);
        editText.setFocusable(true);
        editText.selectAll();
        // Number input is only the default. readIntentParams overrides it for a known type, or
        // when the input is hidden.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setBackListener(backListener);

        // The dimension is already resolved to pixels here, so it is applied with COMPLEX_UNIT_PX
        // and is not scaled a second time.
        float textSize = getResources().getDimensionPixelSize(R.dimen.zo_14sp);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return rootLayout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Each focus gain schedules a one-shot task on the Timer's background thread 90 ms
            // later, and cancelling the timer inside the task ends that thread after the single
            // run. toggleSoftInput flips the keyboard state, so a keyboard that is already showing
            // would be hidden.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 90);
        }
    }

    private void readIntentParams() {
        LogUtil.log("HuowuSdk", "获取编辑框参数");
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                String hintStr = bundle.getString("placeholder");
                // Missing extras fall back to Bundle defaults. Visibility becomes false, which
                // turns on password input below, and both lengths become 0, which makes
                // LengthFilter accept no characters unless val is longer.
                visible = bundle.getBoolean("visibility");
                minLength = bundle.getInt("minLength");
                int maxLength = bundle.getInt("maxLength");
                value = bundle.getString("val");
                LogUtil.log(logTag,"bundle:"+bundle.toString());
                if(!TextUtils.isEmpty(value)){
                    //有默认值时输入长度需要变成默认值长度
                    if(value.length()>maxLength){
                        // Example: maxLength 6 and val "12345678" raise maxLength to 8, so the
                        // length filter does not cut the preset text when setText runs further
                        // down.
                        maxLength = value.length();
                        LogUtil.log(logTag,"传递过来的字符串长度大于指定最大长度,将maxLength重新设置为"+maxLength);
                    }
                }
                // A type outside these three cases leaves the input type unchanged.
                switch (type) {
                    case "text":
                        LogUtil.log(logTag,"编辑框，text 数字字母");
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                        break;
                    case "number":
                        LogUtil.log(logTag,"编辑框，number 数字");
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case "cn":
                        LogUtil.log(logTag,"编辑框，cn 中文");
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }

                // Hidden input overrides whatever the type switch chose, including number, and
                // replaces it with text password.
                if (!visible) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // The filter is installed before setText, so the preset value is checked against
                // the possibly raised limit.
                setHintAndMaxLength(hintStr,maxLength);
                if(!TextUtils.isEmpty(value)){
                    LogUtil.log(logTag,"laile  val:"+value);
                    editText.setText(value);
                    // Puts the cursor after the preset text.
                    editText.setSelection(value.length());
                }
            }
        }
    }

    private void setHintAndMaxLength(String hintStr,int maxLenth) {
        // The hint gets a fixed 15 dp size, separate from the 14sp dimension used for typed text.
        SpannableString ss = new SpannableString(hintStr);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
        InputFilter[] filter = new InputFilter[1];
        // A new single-element array replaces any filters already on the field.
        filter[0] = new InputFilter.LengthFilter(maxLenth);
        editText.setFilters(filter);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key code is checked, not the action. The event is consumed, so the field never
        // receives Enter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String content = editText.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra("editContent", content);
            LogUtil.log(logTag,"content:"+content);
            setResult(RESULT_OK,data);
            EditTextActivity.this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }




}
