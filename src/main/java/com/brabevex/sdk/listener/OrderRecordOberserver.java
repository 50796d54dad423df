/*
 * Adapts Android's ContentObserver to IRecordChangeObserver by forwarding each content change,
 * with its selfChange flag, to the observer given at construction. When built with the
 * handler-only constructor, the observer is null and only the base handling runs.
 */
package com.brabevex.sdk.listener;

import android.database.ContentObserver;
import android.os.Handler;

public class OrderRecordOberserver extends ContentObserver {

    private IRecordChangeObserver mOberserver;

    public OrderRecordOberserver(Handler handler) {
        super(handler);
    }

    public OrderRecordOberserver(Handler handler,IRecordChangeObserver inter) {
        super(handler);
        mOberserver = inter;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (mOberserver != null) {
            mOberserver.recordChange(selfChange);
        }
    }

}
