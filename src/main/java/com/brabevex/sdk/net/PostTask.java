/*
 * Posts a preset string body with HttpURLConnection on a background thread and reports the result
 * to an HttpListener on the UI thread. doInBackground delegates to postData, where any exception
 * yields null; deliverResult turns null into a fail call, and any other string, empty included,
 * counts as success. Response time is measured from construction, not from execute.
 */
package com.brabevex.sdk.net;

import android.os.AsyncTask;

import com.brabevex.sdk.listener.HttpListener;
import com.brabevex.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostTask extends AsyncTask<String, Integer, String> {
    String url;
    String body;
    HttpListener listener;
    /**
     * Set in the constructor, so the logged time includes any wait before the task runs.
     */
    long startTime;

    public PostTask(String url, String body, HttpListener httpListener) {
        this.url = url;
        this.body = body;
        listener = httpListener;
        startTime = System.currentTimeMillis();
    }

    /**
     * The arguments passed to execute are ignored; the URL and body come from the constructor.
     */
    protected String postInBackground(String... postParam) {
        return postData(url, body);
    }

    protected void deliverResult(String result) {
        LogUtil.logReponse("响应时间", ((System.currentTimeMillis() - startTime) + "ms"));
        if (result != null) {
            if (listener != null) {
                listener.succeed(result);
            }
        } else {
            if (listener != null) {
                listener.fail("请求失败,返回参数为null");
            }
        }
    }

    @Override
    protected String doInBackground(String... postParam) {
        return postInBackground(postParam);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    private String postData(String url, String content) {
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection urlCon = (HttpURLConnection) httpUrl.openConnection();
            urlCon.setRequestMethod("POST");
            // Only the connect timeout is set here, at 10 seconds.
            urlCon.setConnectTimeout(10000);
            urlCon.setDoOutput(true);
            urlCon.setDoInput(true);

            // PrintWriter encodes the body with the platform default charset, while the response
            // is decoded as UTF-8.
            PrintWriter printWriter = new PrintWriter(urlCon.getOutputStream());
            printWriter.write(content);
            printWriter.close();

            // getInputStream throws for HTTP error statuses, so those responses end up as null and
            // reach the listener as a failure.
            BufferedInputStream input = new BufferedInputStream(urlCon.getInputStream());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                output.flush();
            }
            output.close();
            input.close();
            urlCon.disconnect();
            return output.toString("utf-8");

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
