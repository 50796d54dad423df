/*
 * Base class for event trackers that report over HTTP. A subclass supplies a method name,
 * optionally a URL (the default is the features API URL), and fills the request parameters. An
 * upload posts those parameters and maps the JSON reply to the listener. The parameters are built
 * once in the constructor in this order: public keys, then the method, then fillParams. Because of
 * that order, a later put replaces an earlier one for the same key. A reply counts as success only
 * when its status is true. A false or missing status is reported as a failure, and unparseable
 * JSON goes to onError.
 */
package com.brabevex.sdk.track;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.tracking.BaseEventTracker;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.upload.Uploader;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTrackReporter extends BaseEventTracker implements Uploader {

    public static final String REPORT_USER_INFO = "ReportUserInfo";
    public static final String ROLE_INFO_REPORT = "RoleInfoReport";

    /**
     * The map is filled once during construction, and getParams returns it directly, so changes
     * made through it alter what the next post sends.
     */
    private final Map<String, String> params = new HashMap<>();
    private String url;
    private String method;

    public HttpTrackReporter(String method) {
        this(method, UrlUtils.featuresApiUrl());
    }

    public HttpTrackReporter(String method, String url) {
        this.url = url;
        this.method = method;
        EnvelopedDataUtil.addPublicKeys(FDApplication.getInstance(), params);
        params.put("method", method);
        // fillParams runs inside this constructor, before the subclass's own field initializers.
        // Implementations therefore cannot rely on subclass fields, which are still at their
        // defaults.
        fillParams(params);
    }

    protected abstract void fillParams(Map<String, String> params);


    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public void setUploadListener(final UploadListener uploadListener) {
        IHttpCallback iHttpCallback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String response) {
                // Logs the raw response by reusing the empty-response handler before the response
                // is parsed.
                onResponseDataEmpty(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status defaults to false. For example, {"status":true} goes to
                    // onSuccess, while {} or {"status":false} goes to onFailure with the
                    // TRACK_STATUS_ERROR message.
                    boolean status = jsonObject.optBoolean("status", false);
                    if (status) {
                        uploadListener.onSuccess(response);
                    } else {
                        onRequestFail(ErrorEnum.TRACK_STATUS_ERROR.getErrorCode(), ErrorEnum.TRACK_STATUS_ERROR.getErrorMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadListener.onError(e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String response) {
                LogUtil.logReponse("sendTrackEvent ->", response);
            }

            @Override
            public void onRequestFail(int errorCode, String errorString) {
                LogUtil.logReponse("sendTrackEvent ->", "(错误码) " + errorCode + "-" + errorString);
                // Only the error string reaches the listener; the code appears only in the log.
                uploadListener.onFailure(errorString);
            }
        };
        // A new callback is built for each call, so each upload reports to the listener given for
        // it.
        HttpManager.HW_HTTP_MANAGER.post(url, params, iHttpCallback);
    }
}
