package org.apache.cordova.sae;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.cwd.AppHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** HttpClient (sae) and Weibo against a local server that answers with the request it got. */
@RunWith(RobolectricTestRunner.class)
public class HttpPluginsTest {
    private HttpServer server;
    private String url;
    private File image;
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The echo is the method and path plus the raw body; assertImagePosted maps characters
            // back to bytes with ISO-8859-1, so the body must pass through one byte per character.
            byte[] head = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n").getBytes("ISO-8859-1");
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The head is never empty, so the length is never 0, which HttpServer would treat as
            // chunked.
            exchange.sendResponseHeaders(200, head.length + body.length);
            exchange.getResponseBody().write(head);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        // An 8x6 PNG; the upload must send an image that decodes back to the same size.
        image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host = new AppHost();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Callback ids are the service name plus a count, so n must equal this host's number of calls
     * to that service so far, counting from 1.
     */
    private String call(String service, String action, String args, int n, String kind) throws Exception {
        host.exec(service, action, args);
        return host.await(kind + "('" + service + n + "'").getString("message");
    }

    /** Two gets at once: each answer reaches its own call. */
    private void assertGetsAnswerTheirOwnCalls(String service, int n) throws Exception {
        // Both calls are made before either is awaited, so their answers can overlap.
        host.exec(service, "get", "[\"" + url + "\", {\"n\": " + n + "}]");
        host.exec(service, "get", "[\"" + url + "\", {\"n\": " + (n + 1) + "}]");
        for (int call = n; call <= n + 1; call++) {
            // The trailing '&' stops "?n=6" from also matching a longer number such as "?n=61".
            String id = "cordova.callbackSuccess('" + service + call + "'", query = "?n=" + call + "&";
            AppHost.waitFor(() -> ShadowLog.getLogsForTag("DroidGap").stream().anyMatch(log -> log.msg.contains(id) && log.msg.contains(query)), () -> id);
        }
    }

    private static void assertImagePosted(String echo) {
        assertTrue(echo, echo.startsWith("POST /echo\n"));
        assertTrue(echo, echo.contains("name=\"k\"") && echo.contains("\r\n\r\nv\r\n"));
        assertTrue(echo, echo.contains("name=\"pic\"; filename=\"upload.jpg\"\r\nContent-Type: image/jpeg"));
        assertTrue(echo, echo.contains("\r\n\r\n\u00ff\u00d8\u00ff"));
        byte[] jpeg = echo.substring(echo.indexOf("\u00ff\u00d8\u00ff")).getBytes(StandardCharsets.ISO_8859_1);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("8x6", sent.getWidth() + "x" + sent.getHeight());
    }

    @Test
    public void httpClientGetsPostsAndUploads() throws Exception {
        // Params follow the URL's own query with a trailing '&'; a space becomes '+', and '&' and
        // non-ASCII characters are percent-encoded as UTF-8.
        assertEquals("GET /echo?x=1&k=v+w%26%E4%B8%AD&\n", call("HttpClient", "get", "[\"" + url + "?x=1\", {\"k\": \"v w&中\"}]", 1, "callbackSuccess"));
        assertEquals("POST /echo\nk=v", call("HttpClient", "post", "[\"" + url + "\", {\"k\": \"v\"}]", 2, "callbackSuccess"));
        assertImagePosted(call("HttpClient", "upload", "[\"" + url + "\", {\"k\": \"v\"}, \"file://" + image + "\"]", 3, "callbackSuccess"));
        // A missing file fails with the plugin's own message, not an I/O error.
        assertEquals("image path error", call("HttpClient", "upload", "[\"" + url + "\", {}, \"file:///no/such.jpg\"]", 4, "callbackError"));
        // Nothing listens on port 1, so the connection is refused.
        assertTrue(call("HttpClient", "get", "[\"http://127.0.0.1:1/\"]", 5, "callbackError").contains("refused"));
        assertGetsAnswerTheirOwnCalls("HttpClient", 6);
    }

    @Test
    public void weiboRefusesKeysThatDoNotVerifySoLoginFails() throws Exception {
        String refused = "appKey or appSecret verify failed.";
        assertEquals(refused, call("Weibo", "init", "[\"cwapp|key\", \"cwapp|secret\", \"http://cb\"]", 1, "callbackError"));
        assertEquals(refused, call("Weibo", "init", "[\"bm90IGEga2V5\", \"bm90IGEga2V5\", \"http://cb\"]", 2, "callbackError"));
        // Missing arguments give a bare "error".
        assertEquals("error", call("Weibo", "init", "[]", 3, "callbackError"));
        assertEquals("app key not set", call("Weibo", "login", "[]", 4, "callbackError"));
        // Logout succeeds with an empty message even though no login took place.
        assertEquals("", call("Weibo", "logout", "[]", 5, "callbackSuccess"));
    }

    @Test
    public void weiboGetsPostsAndUploads() throws Exception {
        assertEquals("GET /echo?x=1&k=v+w%26%E4%B8%AD&\n", call("Weibo", "get", "[\"" + url + "?x=1\", {\"k\": \"v w&中\"}]", 1, "callbackSuccess"));
        assertEquals("POST /echo\nk=v", call("Weibo", "post", "[\"" + url + "\", {\"k\": \"v\"}]", 2, "callbackSuccess"));
        assertImagePosted(call("Weibo", "upload", "[\"" + url + "\", {\"k\": \"v\"}, \"" + image + "\"]", 3, "callbackSuccess"));
        assertEquals("image path error", call("Weibo", "upload", "[\"" + url + "\", {}, \"/no/such.jpg\"]", 4, "callbackError"));
        assertGetsAnswerTheirOwnCalls("Weibo", 5);
    }
}
