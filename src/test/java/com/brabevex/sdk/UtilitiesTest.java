/*
 * Exercises the SDK's networking and storage helpers against the server from GameTestBase:
 * HttpManager, UploadFile, PostTask, StringLoadTask, FileDownloader, LocalStorage and
 * BootObserver. Each async callback appends one line to told, and waitTold blocks until a given
 * number of lines exist, so assertions compare exact strings in arrival order. Requests that fail
 * before any network work are checked without waiting, and the server's received list shows they
 * never arrived.
 */
package com.brabevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.brabevex.sdk.listener.HttpListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.BootObserver;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.net.FileDownloader;
import com.brabevex.sdk.net.PostTask;
import com.brabevex.sdk.net.StringLoadTask;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LocalStorage;
import com.brabevex.sdk.utils.UploadFile;
import com.master.mon.GameTestBase;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilitiesTest extends GameTestBase {
    private static final String HOST = "https://127.0.0.1:18931";
    /**
     * Marker that the served index page contains; checks look for it inside a full HTML document.
     */
    private static final String PAGE = "<h1>index.html</h1>";
    /** What the listeners were told, one "callback value" an entry. */
    private final List<String> told = new ArrayList<>();

    private final IHttpCallback callback = new IHttpCallback() {
        public void onResponseDataBack(String json) {
            told.add("data " + json);
        }

        public void onResponseDataEmpty(String s) {
            told.add("empty " + s);
        }

        public void onRequestFail(int code, String s) {
            told.add("fail " + code);
        }
    };

    private final HttpListener listener = new HttpListener() {
        public void succeed(String json) {
            told.add("succeed " + json);
        }

        public void fail(String s) {
            told.add("fail " + s);
        }
    };

    /**
     * n is 1-based: waitTold(2) waits for at least two entries and returns the second.
     */
    private String waitTold(int n) {
        waitFor(n + " answers", () -> told.size() >= n);
        return told.get(n - 1);
    }

    /**
     * Builds a form with the given method name, and EnvelopedDataUtil adds its key fields from the
     * app, giving a body that api.php answers with data.
     */
    private Map<String, String> signed(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        EnvelopedDataUtil.addPublicKeys(app, params);
        return params;
    }

    @Test
    public void httpManagerGetsAPageAndPostsForTheData() {
        HttpManager.HW_HTTP_MANAGER.get(HOST + "/sdk/index.html", Map.of("a", "x y"), callback);
        assertTrue(waitTold(1), told.get(0).startsWith("data <!DOCTYPE html>") && told.get(0).contains(PAGE));
        HttpManager.HW_HTTP_MANAGER.post(HOST + "/api.php", signed("enterGameSwitch"), callback);
        assertTrue(waitTold(2), told.get(1).startsWith("data {\"info\":{") && told.get(1).contains("\"ball\":\"1\""));
        assertEquals("enterGameSwitch", server.received.get(0).get("method"));

        // An empty URL and an empty parameter map fail with codes 102 and 103 right away on the
        // calling thread, which is why the list is checked without waiting.
        HttpManager.HW_HTTP_MANAGER.get("", null, callback);
        HttpManager.HW_HTTP_MANAGER.post(HOST + "/api.php", new HashMap<>(), callback);
        assertEquals(List.of("fail 102", "fail 103"), told.subList(2, 4));
        // After settling, the server still holds only the first post, so neither bad call reached
        // it.
        settle();
        assertEquals(1, server.received.size());
    }

    @Test
    public void uploadFileAndPostTaskSendTheirBodies() throws Exception {
        File log = new File(app.getCacheDir(), "sdk.log");
        // 300 lines of 10 bytes each make 3000 bytes, the total that begin receives and the value
        // of the last progress call.
        String lines = "launch ok\n".repeat(300);
        Files.write(log.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        List<Integer> progress = new ArrayList<>();
        new UploadFile().uploadFile("sdk", log.getPath(), HOST + "/api.php", new UploadFile.UploadFileCallBack() {
            public void begin(int total) {
                progress.add(total);
            }

            public void progress(int sent) {
                progress.add(sent);
            }

            public void finish(String result) {
                told.add("finish " + result.trim());
            }

            public void error(String msg) {
                told.add("error " + msg);
            }
        });
        // The server rejects the upload for lacking gameId and sign, yet the callback reports
        // finish with that reply rather than error, so UploadFile passes the server's answer
        // through.
        assertEquals("finish {\"errorCode\":1,\"msg\":\"gameId and sign required\"}", waitTold(1));
        assertEquals(List.of(3000, 3000), List.of(progress.get(0), progress.get(progress.size() - 1)));
        assertEquals(lines, server.received.get(0).get("file"));

        StringBuilder body = new StringBuilder();
        // Builds the same signed form by hand as key=value pairs joined with &, with values
        // URL-encoded in UTF-8, because PostTask takes a ready body string.
        for (Map.Entry<String, String> e : signed("enterGameSwitch").entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        new PostTask(HOST + "/api.php", body.toString(), listener).execute();
        assertTrue(waitTold(2), told.get(1).startsWith("succeed {\"errorCode\":0,\"data\":{\"info\":"));
        assertEquals("enterGameSwitch", server.received.get(1).get("method"));
        new PostTask("http://127.0.0.1:1/api.php", body.toString(), listener).execute(); // nothing listens there
        // The failure text is fixed and carries no cause; StringLoadTask gives the same text below
        // for a missing file.
        assertEquals("fail 请求失败,返回参数为null", waitTold(3));
        // Exactly three entries after settling, so the failed post called the listener only once.
        settle();
        assertEquals(3, told.size());
    }

    @Test
    public void stringLoadTaskAndFileDownloaderFetchFromTheServer() throws Exception {
        new StringLoadTask(HOST + "/sdk/index.html", listener).execute();
        assertTrue(waitTold(1), told.get(0).startsWith("succeed <!DOCTYPE html>") && told.get(0).contains(PAGE));
        // A path the server lacks ends in fail, not in succeed with an empty body.
        new StringLoadTask(HOST + "/sdk/none.txt", listener).execute();
        assertEquals("fail 请求失败,返回参数为null", waitTold(2));

        File dir = new File(app.getCacheDir(), "zip");
        List<Integer> progress = new ArrayList<>();
        FileDownloader.DownloadListener download = new FileDownloader.DownloadListener() {
            public void onSuccess(String path, File file) {
                told.add("success " + path);
            }

            public void onProgress(int p) {
                progress.add(p);
            }

            public void onError(String message) {
                told.add("error " + message);
            }

            public void onTotalLength(int total) {
                progress.add(total);
            }
        };
        // The file is saved as dist.zip in the target folder whatever the URL names, here an HTML
        // page, and onSuccess receives its absolute path.
        new FileDownloader(app).download(HOST + "/sdk/index.html", dir.getPath(), download);
        File zip = new File(dir, "dist.zip");
        assertEquals("success " + zip.getAbsolutePath(), waitTold(3));
        String page = new String(Files.readAllBytes(zip.toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(PAGE));
        // Both length callbacks add to progress, and the first entry must equal the page's length
        // in characters.
        assertEquals((Integer) page.length(), progress.get(0));
        new FileDownloader(app).download(HOST + "/sdk/none.zip", dir.getPath(), download);
        assertEquals("error 下载错误", waitTold(4));
        // An empty URL fails with its own message, distinct from the download error for a missing
        // file.
        new FileDownloader(app).download("", dir.getPath(), download);
        assertEquals("error 地址为空", waitTold(5));
    }

    @Test
    public void localStorageKeepsValuesInItsDatabase() {
        // Writes through the helper's own database and closes it, then reopens the file read-only.
        // The check therefore sees what reached disk under local_storage.db, with the table and
        // column names the raw query uses and schema version 2.
        SQLiteDatabase db = LocalStorage.getInstance(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(LocalStorage.LOCALSTORAGE_ID, "token");
        row.put(LocalStorage.LOCALSTORAGE_VALUE, "abc");
        db.insert(LocalStorage.LOCALSTORAGE_TABLE_NAME, null, row);
        LocalStorage.getInstance(app).close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("local_storage.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = file.rawQuery("SELECT value FROM local_storage_table WHERE _id = ?", new String[]{"token"})) {
            assertTrue(c.moveToFirst());
            assertEquals("abc", c.getString(0));
            assertEquals(2, file.getVersion());
        } finally {
            file.close();
        }
    }

    @Test
    public void bootObserverReportsAddedAndReplacedPackagesUntilStopped() {
        List<String> changed = new ArrayList<>();
        BootObserver.PackageListener packages = changed::add;
        BootObserver.INSTALL_OBSERVER.startToObserve(packages);
        // Each URI is package:com.example. plus the action's last underscore part, e.g.
        // ACTION_PACKAGE_ADDED gives com.example.ADDED; only ADDED and REPLACED should reach the
        // listener.
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:com.example." + action.substring(action.lastIndexOf('_') + 1))));
        }
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.ADDED", "com.example.REPLACED"), changed);
        // After stopping, a later add must leave the list at two and isObserved false.
        BootObserver.INSTALL_OBSERVER.stopToObserve();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.late")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changed.size());
        assertTrue(packages != null && !BootObserver.INSTALL_OBSERVER.isObserved());
    }
}
