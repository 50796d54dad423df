/*
 * Sends OkHttpManager.requestPostResultByProcess to a loopback HttpServer whose status, body and
 * truncation are set per call. It then records which IHttpCallback method fired as a short string.
 * The handler thread reads the volatile fields, and answer() polls while idling the main looper
 * until a callback lands. One test pins how HTTP errors, SDK error codes and malformed or cut
 * bodies map to failure codes. The other pins when data, an empty result or the whole body is
 * handed on.
 */
package com.brabevex.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.IHttpCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** How OkHttpManager reads the server's answer: a loopback server replying with fixed bodies. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads these values that the test thread writes.
     */
    private volatile int status;
    private volatile String body;
    /** The reply announces more bytes than it sends, and the connection ends mid-body. */
    private volatile boolean cutShort;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which answer() reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body at all. With cutShort set, the header
            // promises 100 bytes more than are written. For example, a 15-byte reply is announced
            // as 115, so the client sees the stream end early.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length + (cutShort ? 100 : 0));
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What the callback got for the reply: "data ...", "empty" or "fail <code>". */
    private String answer(int httpStatus, String reply, ParseDegreeEnum degree) throws InterruptedException {
        return answer(httpStatus, reply, degree, true);
    }

    /**
     * objectData is passed straight through; with false the tests expect an array in "data", or an
     * empty string when "data" holds a string, to be handed on.
     */
    private String answer(int httpStatus, String reply, ParseDegreeEnum degree, boolean objectData) throws InterruptedException {
        status = httpStatus;
        body = reply;
        // One-element array so the anonymous callback can store its result in a local.
        String[] got = new String[1];
        OkHttpManager.OK_HTTP_MANAGER.requestPostResultByProcess("http://127.0.0.1:" + server.getAddress().getPort() + "/api.php",
                Collections.singletonMap("method", "any"), degree, objectData, new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String data) {
                        got[0] = "data " + data;
                    }

                    @Override
                    public void onResponseDataEmpty(String data) {
                        got[0] = "empty";
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        got[0] = "fail " + code;
                    }
                });
        // Waits at most 10 seconds and fails with the reply text if no callback came.
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null) {
            assertTrue("no answer to " + reply, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs queued main-looper tasks, since Robolectric only delivers callbacks posted
            // there when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void serverErrorCodesBecomeNetErrors() throws Exception {
        // Codes 1, 2, 4 and 8 come back as 301, 302, 304 and 308. Code 16 and a body with no
        // errorCode both come back as 399.
        assertEquals("fail 301", answer(200, "{\"errorCode\":1,\"msg\":\"params missing\"}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 302", answer(200, "{\"errorCode\":2}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 304", answer(200, "{\"errorCode\":4}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 308", answer(200, "{\"errorCode\":8}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 399", answer(200, "{\"errorCode\":16}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 399", answer(200, "{\"data\":{\"a\":1}}", ParseDegreeEnum.PARSE_DATA));
        // A non-200 status fails with 200 even when the body carries errorCode 0 and data.
        assertEquals("fail 200", answer(500, "{\"errorCode\":0,\"data\":{\"a\":1}}", ParseDegreeEnum.PARSE_DATA));
        // An empty body is reported as 202, and a body that is not JSON as 203.
        assertEquals("fail 202", answer(200, "", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 203", answer(200, "<html>", ParseDegreeEnum.PARSE_DATA));
        cutShort = true;
        // A body cut short fails with 100 under both parse degrees, before any JSON is looked at.
        assertEquals("fail 100", answer(200, "{\"errorCode\":0,\"data\":{\"a\":1}}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("fail 100", answer(200, "{\"errorCode\":0}", ParseDegreeEnum.PARSE_RESULT));
    }

    @Test
    public void dataIsHandedOnUnlessEmptyAndTheWholeBodyOnRequest() throws Exception {
        assertEquals("data {\"a\":1}", answer(200, "{\"errorCode\":0,\"data\":{\"a\":1}}", ParseDegreeEnum.PARSE_DATA));
        // An empty object, an empty array or a missing "data" all call onResponseDataEmpty, not
        // onResponseDataBack.
        assertEquals("empty", answer(200, "{\"errorCode\":0,\"data\":{}}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("empty", answer(200, "{\"errorCode\":0,\"data\":[]}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("empty", answer(200, "{\"errorCode\":0}", ParseDegreeEnum.PARSE_DATA));
        assertEquals("data [1,2]", answer(200, "{\"errorCode\":0,\"data\":[1,2]}", ParseDegreeEnum.PARSE_DATA, false));
        // With objectData false, a "data" value that is a string is handed on as an empty string.
        assertEquals("data ", answer(200, "{\"errorCode\":0,\"data\":\"[1,\"}", ParseDegreeEnum.PARSE_DATA, false));
        String whole = "{\"errorCode\":2,\"msg\":\"sign error\"}";
        // PARSE_RESULT hands on the whole body even though errorCode is 2, leaving the error to
        // the caller.
        assertEquals("data " + whole, answer(200, whole, ParseDegreeEnum.PARSE_RESULT));
    }
}
