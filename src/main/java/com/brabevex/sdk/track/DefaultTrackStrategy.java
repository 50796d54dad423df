/*
 * A fallback tracker, kept as a lazily created singleton, that never sends events. An upload
 * through it logs a message and reports failure to the listener, naming the event and the
 * preference key whose value should be checked.
 */
package com.brabevex.sdk.track;

import com.brabevex.sdk.tracking.BaseEventTracker;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.utils.LogUtil;

public class DefaultTrackStrategy extends BaseEventTracker {
    private static volatile DefaultTrackStrategy instance;

    private DefaultTrackStrategy() {
    }

    public static DefaultTrackStrategy getInstance() {
        // This is double-checked locking: the volatile field makes the fully built instance
        // visible to other threads once it is assigned.
        if (instance == null) {
            synchronized (DefaultTrackStrategy.class) {
                if (instance == null) {
                    instance = new DefaultTrackStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void setUploadListener(UploadListener uploadListener) {
        LogUtil.log("DefaultTrackStrategy", "未找到合适的上传类型去上传" + getEventName() + "事件，请确认当前sp文件内SharedPreferencesUtil.KEY_DATA_REPORT_TYPE的值");
        // The failure is reported synchronously on the caller's thread. The listener is used
        // without a null check.
        uploadListener.onFailure("未找到合适的上传类型去上传" + getEventName() + "事件，请确认当前sp文件内SharedPreferencesUtil.KEY_DATA_REPORT_TYPE的值");
    }
}
