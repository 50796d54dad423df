/*
 * Downloads a URL into a fixed file name inside a given directory on a background thread, and
 * reports total length, progress, success or failure to a DownloadListener through a Handler. The
 * worker thread only sends Messages with codes 0 to 3, and DownloadHandler turns each code into
 * the matching listener call on the Handler's thread. The listener and the target file are fields
 * shared by the worker and the handler, so a second download on the same instance replaces them
 * for any messages still pending. getDistDir separately builds a versioned directory path on
 * external or internal storage.
 */
package com.brabevex.sdk.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类
 */
@SuppressLint("NewApi")
public class FileDownloader {
    /**
     * Set on each download call and read by DownloadHandler, which checks it for null before every
     * callback.
     */
    DownloadListener listener;
    private File downloadFile;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so listener
     * calls run on that thread; constructing it on a thread without a Looper throws.
     */
    private Handler handler = new Handler(new DownloadHandler());

    public FileDownloader(Context context) {
    }

    public void download(final String url, String path, DownloadListener downloadListener) {
        this.listener = downloadListener;
        // An empty url or path is reported synchronously on the caller's thread, and no worker
        // thread is started.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(path)){
            downloadListener.onError("地址为空");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every download writes to the same name in the target directory, and FileOutputStream
        // overwrites any earlier file there.
        downloadFile = new File(file, "dist.zip");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    connection.setConnectTimeout(1000 * 30);
                    connection.connect();
                    //文件的总长度
                    int total = connection.getContentLength();
                    // getContentLength is -1 when the server sends no length, and that value is
                    // passed on unchanged as arg1 and arg2.
                    Message msg = handler.obtainMessage(0, total, total);
                    handler.sendMessage(msg);
                    InputStream is = connection.getInputStream();
                    OutputStream os = new FileOutputStream(downloadFile);//放文件的文件路径
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    int progress = 0;
                    // progress is a running byte count, not a percentage, with one message per
                    // read; with full 1024-byte reads, a 2500-byte file yields 1024, 2048, then
                    // 2500.
                    while ((len = is.read(buffer)) != -1) {
                        progress += len;
                        os.write(buffer, 0, len);
                        handler.sendMessage(handler.obtainMessage(1, progress, progress));
                    }
                    is.close();
                    os.close();
                    // Success is signalled only after both streams are closed, so the file is
                    // complete when onSuccess runs.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from the URL, the connection or a write, becomes code
                    // 3, and the listener gets only a fixed message.
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Builds the path but does not create the directory. It uses the external storage root when
     * storage is mounted or not removable, otherwise the app's external files dir. When no path
     * was set, or an exception occurred, it falls back to the internal cache dir. It then appends
     * Constant.packageName and version.
     */
    public static File getDistDir(Context context,String version) {
        String path = null;
        try {
            // Environment.getExternalStorageState() : 得到存储卡的状态
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                if (Environment.getExternalStorageDirectory() != null) {//公共存储目录：卸载应用的时候，该文件夹不会被删除
                    path = Environment.getExternalStorageDirectory() + File.separator + "HwCacheDir" + File.separator;
                } else if (context.getExternalFilesDir("HwCacheDir") != null) {//应用的私有目录：卸载应用的时候，该文件夹会被删除
                    path = context.getExternalFilesDir("HwCacheDir").getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("getDistDir异常:" + e.getMessage());
        }

        if (TextUtils.isEmpty(path)) {
            //内部存储目录：卸载应用的时候，该文件夹会被删除
            path = context.getCacheDir().getPath();
        }
        path = path + File.separator + Constant.packageName + File.separator + version;
        LogUtil.log("getDistDir路径:" + path);
        return new File(path);
    }

    public interface DownloadListener {
        void onSuccess(String path, File file);

        void onProgress(int progress);

        void onError(String message);

        void onTotalLength(int total);
    }


    private class DownloadHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // These codes match what the download thread sends: 0 total, 1 progress, 2 success, 3
            // failure; any other code is ignored.
            switch (msg.what) {
                case 0://传输总长度
                    if (listener != null) {
                        listener.onTotalLength(msg.arg1);
                    }
                    break;
                case 1://进度
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                    break;
                case 2://成功
                    if (listener != null) {
                        listener.onSuccess(downloadFile.getAbsolutePath(), downloadFile);
                    }
                    break;
                case 3://失败
                    if (listener != null) {
                        listener.onError("下载错误");
                    }
                    break;

            }
            // Returning false lets Handler also run its own handleMessage, which does nothing on
            // the plain Handler used here.
            return false;
        }
    }
}
