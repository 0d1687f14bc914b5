/*
 * Exercises the KGRequest builder against a BackendServer that records each request. The tests
 * cover query encoding, form, JSON and multipart bodies, headers, the callback's thread, a body
 * cut short, and retries on an error status. start() answers asynchronously, on the main thread
 * unless backOnThread() is set. The tests expect startOnCurrentThread() to return only after the
 * callback has run. This is why some tests poll and others assert at once.
 */
package com.lorlabex.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class KGRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendServer server;

    /** Keeps what the callback saw: "ok" or "error", the response and the thread. */
    private static class Result implements Callback {
        /**
         * A CopyOnWriteArrayList, because the callback may add from a worker thread while the test
         * thread reads. Each call adds three entries, so a second result starts at index 3.
         */
        final List<Object> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onResponse(KGResponse response) {
            seen.add("ok");
            seen.add(response);
            seen.add(Thread.currentThread());
        }

        @Override
        public void onError(KGResponse response) {
            seen.add("error");
            seen.add(response);
            seen.add(Thread.currentThread());
        }
    }

    @Before
    public void setUp() throws Exception {
        File api = folder.newFolder("api");
        // Only api/init exists, so api/missing is expected to answer 404 in the retry test.
        Files.write(new File(api, "init").toPath(), "{\"code\":200}".getBytes("UTF-8"));
        server = new BackendServer(folder.getRoot(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getSendsEncodedQueryAndAnswersOnTheUiThread() throws Exception {
        Result result = new Result();
        new KGRequest().url(server.url() + "/api/init")
                .body(new KGRequestBody().add("name", "a b&c").add("lang", null))
                .get().encode().callback(result).start();
        // Polls up to 200 times at 20 ms and idles the main looper, since without backOnThread the
        // answer is posted there.
        for (int i = 0; i < 200 && result.seen.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("ok", result.seen.get(0));
        assertSame(Looper.getMainLooper().getThread(), result.seen.get(2));
        KGResponse response = (KGResponse) result.seen.get(1);
        assertEquals("{\"code\":200}", response.string());
        assertEquals(200, response.toJSONObject().getInt("code"));
        assertEquals("name=a+b%26c&lang=", server.requests.get(0).query);
    }

    @Test
    public void postSendsFormHeadersAndJson() throws Exception {
        Result result = new Result();
        new KGRequest().url(server.url() + "/api/init").post()
                .body(new KGRequestBody().add("game_id", "1 2"))
                .addHeader("Authorization", "sig")
                .callback(result).backOnThread().start();
        // No looper idling here, because backOnThread delivers the answer on the worker thread.
        for (int i = 0; i < 200 && result.seen.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("ok", result.seen.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), result.seen.get(2));
        new KGRequest().url(server.url() + "/api/init").post()
                .body(new KGJsonBody().json("{\"a\":1}"))
                .callback(result).backOnThread().startOnCurrentThread();
        assertEquals("ok", result.seen.get(3));
        BackendServer.Request form = server.requests.get(0);
        assertEquals("POST", form.method);
        // Form bodies use the same + for spaces as the encoded query.
        assertEquals("game_id=1+2", form.body);
        assertEquals("sig", form.headers.get("Authorization").get(0));
        BackendServer.Request json = server.requests.get(1);
        assertEquals("{\"a\":1}", json.body);
        // startsWith allows a charset parameter after the media type.
        assertTrue(json.headers.get("Content-Type").get(0).startsWith("application/json"));
    }

    @Test
    public void multipartCarriesValuesAndFiles() throws Exception {
        File image = folder.newFile("pic.png");
        Files.write(image.toPath(), "PNGDATA".getBytes("UTF-8"));
        new KGRequest().url(server.url() + "/api/init").post()
                .body(new KGRequestBody().add("sid", "3").addFile("files[]", image))
                .callback(new Result()).backOnThread().startOnCurrentThread();
        BackendServer.Request upload = server.requests.get(0);
        assertTrue(upload.headers.get("Content-Type").get(0).startsWith("multipart/form-data; boundary="));
        // Each part has headers, a blank line (CRLF CRLF), then the value, then CRLF before the
        // next boundary.
        assertTrue(upload.body.contains("name=\"sid\"\r\n\r\n3\r\n"));
        assertTrue(upload.body.contains("name=\"files[]\"; filename=\"pic.png\""));
        assertTrue(upload.body.contains("PNGDATA"));
    }

    @Test
    public void aBodyThatBreaksOffReachesOnError() throws Exception {
        // A raw socket lets the response promise 100 bytes, send only 8, and then stall.
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":".getBytes("UTF-8"));
                    // Holding the connection for 3 s, past the 500 ms timeout, makes the read time
                    // out instead of reaching end of stream.
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            }).start();
            Result result = new Result();
            new KGRequest().url("http://127.0.0.1:" + socket.getLocalPort() + "/api/init").timeout(500).callback(result).start();
            for (int i = 0; i < 200 && result.seen.isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // The status line said 200, yet the unfinished body must still end in onError.
            assertEquals("error", result.seen.get(0));
        }
    }

    @Test
    public void errorStatusIsRetriedThenReachesOnError() {
        Result result = new Result();
        new KGRequest().url(server.url() + "/api/missing")
                .retryCount(2).retryInterval(10)
                .callback(result).backOnThread().startOnCurrentThread();
        // retryCount(2) means one first attempt plus two retries, three requests in all; the last
        // failure still carries the 404 response.
        assertEquals(3, server.requests.size());
        assertEquals("error", result.seen.get(0));
        assertEquals(404, ((KGResponse) result.seen.get(1)).code());
    }
}
