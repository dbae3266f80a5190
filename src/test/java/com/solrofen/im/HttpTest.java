/*
 * Runs the ConnectService HTTP calls and UserService.uploadLog against a JDK HttpServer on an
 * ephemeral local port, logging in before each test. The handler echoes the method, the decoded
 * query, the X-Part header and the raw body, so each test reads from the success callback what
 * actually went over the wire. Results arrive on other threads, so the tests wait through
 * Recorder.await, comparing the request id written into id with the first callback argument.
 */
package com.solrofen.im;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The HTTP calls against a server on 127.0.0.1 that echoes what it was sent. */
public class HttpTest extends SdkTest implements HttpHandler {
    /**
     * Holds requests to /hold until teardown counts it down, so that cancellation has a running
     * request to stop.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final Recorder http = new Recorder();
    private final Map<String, String> params = Collections.singletonMap("a", "1 2");
    /**
     * Out-parameter that the HTTP calls fill with the id of the request they start.
     */
    private final int[] id = new int[1];
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        // A cached pool gives each exchange its own thread, so a request held at /hold does not
        // stall the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        login();
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream body = ex.getRequestBody();
        // Copies the request body byte by byte until read returns -1.
        for (int b; (b = body.read()) >= 0;) {
            in.write(b);
        }
        // Echo format: method, decoded query and X-Part header separated by spaces, then a newline
        // and the raw body; a missing query or header prints as null.
        byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
                + ex.getRequestHeaders().getFirst("X-Part") + "\n" + in).getBytes();
        if (path.equals("/hold")) {
            try {
                // Waits for teardown, at most ten seconds.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", "3");
            // A length of -1 sends no body; the Content-Length of 3 tells a resume how much of the
            // file the server already has.
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    /**
     * Waits for success, checks it belongs to the request just started, and returns its second
     * argument.
     */
    private String body() throws InterruptedException {
        Object[] got = http.await("success");
        assertEquals(id[0], got[0]);
        return (String) got[1];
    }

    @Test
    public void getCarriesParamsAndSessionInQuery() throws Exception {
        assertTrue(connect.httpGet(base + "/get", params, true, http.as(HttpListener.class), id));
        // getQuery decodes, so "1 2" comes back with its space; with the flag set, the session id
        // is added to the query as well.
        assertTrue(body().startsWith("GET a=1 2&sessionid=session-1 "));
    }

    @Test
    public void postCarriesFormBody() throws Exception {
        assertTrue(connect.httpPost(base + "/post", params, false, http.as(HttpListener.class), id));
        // The body is echoed raw, so the form encoding of the space shows as %20.
        assertTrue(body().endsWith("\na=1%202"));
    }

    @Test
    public void uploadSendsFileUnderField() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        assertTrue(connect.httpUpload(base + "/up", file.getPath(), "doc", params, false,
                http.as(HttpUploadListener.class), id));
        String sent = body();
        assertTrue(sent, sent.contains("name=\"doc\"; filename=\"" + file.getName() + "\"") && sent.contains("hello"));
        // Each parameter travels as its own multipart part, next to the file part under the field
        // name doc.
        assertTrue(sent, sent.contains("name=\"a\"\r\n\r\n1 2\r\n"));
    }

    @Test
    public void resumeSendsOnlyTheRest() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "abcdef".getBytes());
        assertTrue(connect.httpUploadResume(base + "/head", base + "/rest", file.getPath(), "name.txt", "doc",
                Collections.singletonMap("X-Part", "2"), params, http.as(HttpUploadListener.class), id));
        String sent = body();
        // Parameters go into the body, so the query is null, and the header map sends X-Part 2.
        assertTrue(sent, sent.startsWith("POST null 2\n") && sent.contains("filename=\"name.txt\"\r\n"));
        // The HEAD answer reports 3 bytes, so of "abcdef" only the rest from offset 3, "def", is
        // sent.
        assertTrue(sent, sent.contains("\r\n\r\ndef\r\n") && !sent.contains("abc"));
    }

    @Test
    public void downloadWritesFile() throws Exception {
        File file = File.createTempFile("down", ".txt");
        assertTrue(connect.httpDownload(base + "/file", file.getPath(), params, false,
                http.as(HttpDownloadListener.class), id));
        // Success carries the local path, and the file holds the server's echo, where the absent
        // X-Part prints null.
        assertEquals(file.getPath(), body());
        assertEquals("GET a=1 2 null\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void notFoundAnswersError() throws Exception {
        connect.httpGet(base + "/missing", null, false, http.as(HttpListener.class), id);
        Object[] error = http.await("error");
        // Error arguments are the request id, the HTTP status 404 and 0 in the fourth place.
        assertEquals(java.util.Arrays.asList(id[0], 404, 0), java.util.Arrays.asList(error[0], error[1], error[3]));
    }

    @Test
    public void cancelStopsRunningRequest() throws Exception {
        // An id that never started cannot be cancelled.
        assertFalse(connect.httpCancel(999));
        connect.httpGet(base + "/hold", null, false, http.as(HttpListener.class), id);
        // Gives the request time to reach the handler, where it blocks on release.
        Thread.sleep(300);
        assertTrue(connect.httpCancel(id[0]));
        assertEquals(id[0], http.await("error")[0]);
        // A cancelled request reports an error and never success; cancelling it again returns
        // false.
        assertNull(http.last("success"));
        assertFalse(connect.httpCancel(id[0]));
    }

    @Test
    public void uploadLogPostsLogFile() throws Exception {
        File log = File.createTempFile("sdk", ".log");
        user.setLogFilePath(log.getPath());
        // With no upload URL, uploadLog returns false; a URL answering 404 also gives false, and
        // only one answering 200 gives true.
        assertFalse(user.uploadLog());
        user.setMinidumpPath("/tmp", base + "/missing", "1");
        assertFalse(user.uploadLog());
        user.setMinidumpPath("/tmp", base + "/log", "1");
        assertTrue(user.uploadLog());
        // Clears the log and minidump settings that this test changed.
        user.setLogFilePath(null);
        user.setMinidumpPath(null, null, null);
    }
}
