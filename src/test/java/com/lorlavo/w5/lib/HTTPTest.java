/*
 * Runs HTTP.update against two local servers: w5host.ApiServer, which checks the request's
 * signature against the key it was built with, and a plain JDK HttpServer with canned bodies.
 * update clears the last result, points App.API_URL at the server and waits up to 15 s, idling the
 * main looper, until the callback reports success or failure. HTTP.loaded is true after the
 * successful reply here and false after each failure.
 */
package com.lorlavo.w5.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlavo.w5.MainActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import w5host.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPTest {
    private JSONObject reply;
    private String failure;

    /**
     * Keeps whichever result arrives; update clears both first so a result from an earlier call
     * cannot end the wait.
     */
    private final IHTTPResult callback = new IHTTPResult() {
        @Override public void notifySuccess(JSONObject response) { reply = response; }
        @Override public void notifyFailure(String message) { failure = message; }
    };

    @Before
    public void context() {
        App.setContext(RuntimeEnvironment.getApplication());
    }

    private void update(String url, String data) {
        reply = null;
        failure = null;
        App.API_URL = url;
        HTTP.update(callback, data);
        MainActivityTest.await(() -> reply != null || failure != null, 15000);
    }

    @Test
    public void signedDataGetsTheJsonReply() throws Exception {
        // Signed with App.API_KEY, the request is accepted and the server echoes the data under
        // "data".
        try (ApiServer server = new ApiServer(App.API_KEY)) {
            update(server.url(), "lat=40.77&lon=-73.97");
            assertNotNull(reply);
            assertEquals("lat=40.77&lon=-73.97", reply.getString("data"));
            assertTrue(HTTP.loaded);
        }
    }

    @Test
    public void aWrongSignIsAnHttpError() throws Exception {
        // The server expects a different key, so it rejects the signature; failure is passed as
        // the assertion message so it shows if the prefix differs.
        try (ApiServer server = new ApiServer("ANOTHER_KEY")) {
            update(server.url(), "lat=1");
            assertTrue(failure, failure.startsWith("HTTP error"));
            assertFalse(HTTP.loaded);
        }
    }

    @Test
    public void aByteOrderMarkIsSkippedAndAReplyThatIsNotJsonFails() throws Exception {
        // Port 0 picks a free loopback port; "/bom" answers JSON preceded by a U+FEFF byte order
        // mark, any other path an HTML page.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/bom") ? "\uFEFF{\"temp\":21}" : "<html>down</html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The content length is the byte length of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            update(base + "/bom", "x");
            // The byte order mark is skipped, so the body parses as JSON and temp is 21.
            assertEquals(21, reply.getInt("temp"));

            update(base + "/down", "x");
            assertNotNull(failure);
            assertFalse(HTTP.loaded);
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
