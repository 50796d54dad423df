/*
 * Fetches a URL's body as a UTF-8 string on AsyncTask's background thread and reports it to an
 * HttpListener on the main thread. doInBackground ignores its arguments and reads the URL given to
 * the constructor. onPostExecute turns a null result into fail and any other result into succeed.
 */
package com.brabevex.sdk.net;

import android.os.AsyncTask;

import com.brabevex.sdk.listener.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StringLoadTask extends AsyncTask<String, Void, String> {

    String url;
    HttpListener listener;

    public StringLoadTask(String url, HttpListener listener) {
        this.url = url;
        this.listener = listener;
    }


    @Override
    protected String doInBackground(String... args) {
        return this.loadInBackground(args);
    }

    protected String loadInBackground(String... args) {
        return this.fetchContent(this.url);
    }

    @Override
    protected void onPostExecute(String result) {
        this.deliverResult(result);
    }

    /**
     * Null stands for every failure, whether a non-200 status or an IOException, so the listener
     * gets one fixed message with no cause.
     */
    protected void deliverResult(String result) {
        if (result != null) {
            if (this.listener != null) {
                this.listener.succeed(result);
            }
        } else {
            if (this.listener != null) {
                this.listener.fail("请求失败,返回参数为null");
            }
        }
    }

    private String fetchContent(String url) {
        try {
            URL u = new URL(url.trim());
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Only status 200 is read; any other code, including other 2xx codes, falls through to
            // return null.
            if (200 == conn.getResponseCode()) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = is.read(buffer))) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                is.close();
                conn.disconnect();
                // All bytes are collected before decoding, so multibyte UTF-8 characters split
                // across 1024-byte reads still decode correctly.
                return os.toString("utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
