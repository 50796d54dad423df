/*
 * Sends JSON POST requests asynchronously through one shared OkHttp client and hands each outcome
 * back on the main thread. post wraps the caller's map in the envelope built by
 * RequestPayloadBuilder, enqueues the call, and routes every result through a per-call
 * ResponseHandler bound to the main looper, so the listener's succeed or fail runs on the UI
 * thread. Errors thrown while building the request go through the same handler instead of
 * propagating to the caller.
 */
package com.brabevex.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.brabevex.sdk.listener.HttpListener;
import com.brabevex.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpPoster {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly constructed object.
     */
    private static volatile HttpPoster instance = null;

    public static HttpPoster getInstance() {
        if (instance == null) {
            synchronized (HttpPoster.class) {
                if (instance == null) {
                    instance = new HttpPoster();
                }
            }
        }
        return instance;
    }

    private HttpPoster() {
    }

    /**
     * Every request shares this one client and its connection pool; connect, read and write each
     * time out after 30 seconds.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static final MediaType JSON_MEDIA_TYPE  = MediaType.parse ("application/json; charset=utf-8");

    public void post(String url, Map<String, Object> data, HttpListener httpListener) {
        // A fresh handler per call ties each response to the listener passed in with that call.
        ResponseHandler responseHandler = new ResponseHandler(httpListener);
        try {
            JsonObject reqJson = RequestPayloadBuilder.buildRequestJson(data);
            LogUtil.e("Vest请求地址->" + url);
            LogUtil.e("Vest请求数据->" + reqJson.toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, reqJson.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // enqueue runs the call on OkHttp's worker thread, and the callbacks below run there
            // too, which is why results go through the main-thread handler.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    responseHandler.deliverFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body, which can be read only once; an empty
                        // body is reported as the failure "no data".
                        String data = response.body().string();
                        if (TextUtils.isEmpty(data)) {
                            responseHandler.deliverFailure("no data");
                        } else {
                            responseHandler.deliverSuccess(data);
                        }
                    } else {
                        // For non-2xx statuses the body is closed unread and the HTTP reason
                        // phrase becomes the error text.
                        response.close();
                        responseHandler.deliverFailure(response.message());
                    }
                }
            });

        } catch (Exception e) {
            // Failures before enqueue, such as an invalid URL rejected by Request.Builder, reach
            // the listener the same way as network failures.
            responseHandler.deliverFailure(e.getMessage());
        }
    }

    private class ResponseHandler extends Handler {

        HttpListener listener;

        public ResponseHandler(HttpListener listen) {
            super(Looper.getMainLooper());
            listener = listen;
        }

        public void deliverSuccess(final String result) {
            post(new Runnable() {
                @Override
                public void run() {
                    // With a null listener the result is dropped without any error.
                    if (listener != null) {
                        listener.succeed(result);
                    }
                }
            });

        }

        public void deliverFailure(final String errorMessage) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.fail(errorMessage);
                    }
                }
            });

        }
    }

}
