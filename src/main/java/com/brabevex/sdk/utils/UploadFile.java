/*
 * Uploads one local file to a server as a multipart/form-data POST on a background thread and
 * reports begin, progress, finish and error through a callback. uploadFile checks the inputs and
 * starts MyThread, which writes the multipart body, streams the file in 1024-byte chunks and reads
 * the server's reply. MyThread never calls the callback itself; it posts messages to the shared
 * handler, and MyHandler turns each message code into the matching callback method on the thread
 * whose Looper the handler is bound to. The callback is held in a field, so a later uploadFile
 * call replaces the receiver for messages still queued from an earlier upload.
 */
package com.brabevex.sdk.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
    /**
     * Message codes sent by MyThread and switched on in MyHandler; their values only need to be
     * distinct from each other.
     */
    private static final int UPLOAD_BEGIN = 0;
    private static final int UPLOAD_PROGRESS = 1;
    private static final int UPLOAD_FINISH = 2;
    private static final int UPLOAD_ERROR = 3;

    /**
     * Bound to the Looper of the thread that constructs this object, which is where every callback
     * runs; constructing it on a thread without a Looper throws.
     */
    private Handler handler = new Handler(new MyHandler());
    UploadFileCallBack CallBack;

    /**
     * @param filedir name of the uploaded file (".txt" is appended)
     * @param filePath local path of the file to upload
     * @param urlPath server address
     */
    public void uploadFile(String filedir, String filePath, String urlPath, UploadFileCallBack callBcak)
    {
        // Stored before validation so the upload thread's messages reach this callback, while the
        // two early errors below are reported directly and synchronously on the calling thread.
        this.CallBack = callBcak;
        File file = new File(filePath);
        if (!file.exists()) {
            if(callBcak != null)
                callBcak.error("文件不存在");
            return;
        }
        // 参数判断
        if (TextUtils.isEmpty(filedir) || TextUtils.isEmpty(filedir) ||
                TextUtils.isEmpty(urlPath)) {
            if(callBcak != null)
                callBcak.error("文件或地址为空");
            return;
        }

        // The upload runs off the calling thread, so this returns at once and all further results
        // arrive only through the handler.
        new MyThread(filedir, filePath, urlPath).start();
    }

    private class MyThread extends Thread{

        String mfileName;
        String mfilePath;
        String murlpath;

        public MyThread(String fileName, String filePath, String urlpath)
        {
            mfileName = fileName;
            mfilePath = filePath;
            murlpath = urlpath;
        }
        @Override
        public void run() {
            String BOUNDARY = "7da2e536604c8"; // 边界标识
            String PREFIX = "--";
            HttpURLConnection conn = null;

            String LINE_END = "\r\n";
            // Opening delimiter of the single part; the closing delimiter written after the file
            // adds a trailing "--" to the same boundary.
            String boundaryMessage = PREFIX
                    + BOUNDARY + LINE_END;

            try {
                URL url = new URL(murlpath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);// 允许输出
                conn.setDoInput(true);// 允许输入
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "utf-8");

                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);


                DataOutputStream dos = new DataOutputStream(
                        conn.getOutputStream());

                File file = new File(mfilePath);
                StringBuffer sb = new StringBuffer();
                // 文件字段的头部
                sb.append(boundaryMessage);
                // The server sees the name as filedir plus ".txt", e.g. "log" becomes "log.txt",
                // whatever the local file is called.
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + mfileName + ".txt\"")
                        .append(LINE_END);
                sb.append("Content-Type: text/plain").append(LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                FileInputStream is = new FileInputStream(file);
                DataInputStream dis = new DataInputStream(is);

                // 获取声明需要的长度，可得到当前上传到了第几步
                int num = is.available();
                Message m = handler.obtainMessage(UPLOAD_BEGIN,
                        num, num);
                handler.sendMessage(m);

                float total_length = 0;
                byte[] readBit = new byte[1024];
                // count为每次读出来的数据 读取一部分写在字节数组后面
                int count = 0;
                // Each chunk is written and then a progress message carries the running total,
                // e.g. a 2500-byte file reports 1024, 2048 and then 2500.
                while ((count = dis.read(readBit)) != -1) {
                    // 将此字节数组写到文件字段里面,后面是输出流的起始偏移以及长度
                    dos.write(readBit, 0, count);
                    total_length += count;
                    m = handler.obtainMessage(UPLOAD_PROGRESS,
                            (int) total_length, (int) total_length);
                    handler.sendMessage(m);
                }

                // 请求结束标志
                String endString = LINE_END + PREFIX + BOUNDARY + PREFIX
                        + LINE_END;
                // Closing the output ends the request body; only afterwards is getInputStream
                // called, which waits for the server's response.
                dos.write(endString.getBytes());
                dis.close();
                dos.flush();
                dos.close();
                // 读取服务器返回的内容
                StringBuffer re_sb = new StringBuffer();
                BufferedReader brin = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String outstr = null;
                // Each line of the reply is re-joined with "\n", including after the last line.
                while ((outstr = brin.readLine()) != null) {
                    re_sb.append(outstr).append("\n");
                }
                brin.close();
                // 将返回内容发送到主线程
                handler.sendMessage(handler.obtainMessage(
                        UPLOAD_FINISH,
                        re_sb.toString()));
            } catch (Exception e) {
                // Any failure, from URL parsing to reading the reply, becomes a single error
                // message carrying the exception text, which can be null.
                handler.sendMessage(handler.obtainMessage(
                        UPLOAD_ERROR,
                        e.getMessage()));
            } finally {
                // Runs on success and failure alike, so the connection is released either way.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }
    private class MyHandler implements Handler.Callback{

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_BEGIN:
                    if(CallBack != null) {
                        CallBack.begin(msg.arg1);
                    }
                    break;
                case UPLOAD_PROGRESS:
                    if(CallBack != null) {
                        CallBack.progress(msg.arg1);
                    }
                    break;
                case UPLOAD_FINISH:
                    if(CallBack != null) {
                        CallBack.finish((String) msg.obj);
                    }
                    break;
                case UPLOAD_ERROR:
                    if(CallBack != null) {
                        CallBack.error((String) msg.obj);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    /**
     * progress receives the cumulative number of bytes sent so far, not the size of one chunk.
     */
    public interface UploadFileCallBack{
        void begin(int total);
        void progress(int fileSize);
        void finish(String result);
        void error(String Msg);
    }
}
