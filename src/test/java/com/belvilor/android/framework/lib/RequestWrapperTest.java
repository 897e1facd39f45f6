/*
 * Starts an HttpServer on a free local port. It answers every path with JSON that echoes the path,
 * using status 403 or 500 when the path ends in that number and 200 otherwise. call sends a
 * StringRequestWrapper without retries to such a path, records which of onSuccess, onAuthFailure
 * or onError ran, and polls until one has. The test expects success with the body for 200,
 * onAuthFailure with code 403 and onError with code 500.
 */
package com.belvilor.android.framework.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringRequestWrapper against a local HTTP server: the status decides which callback runs. */
@RunWith(RobolectricTestRunner.class)
public class RequestWrapperTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which call reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = path.endsWith("403") ? 403 : path.endsWith("500") ? 500 : 200;
            byte[] body = ("{\"path\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads a body of fixed length.
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String call(String path) throws InterruptedException {
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        final String[] result = new String[1];
        new StringRequestWrapper() {
            @Override public String generalUrl() { return url; }
            @Override public boolean needRetry() { return false; }
            @Override public void onSuccess(String body) { result[0] = "success " + body; }
            @Override public void onAuthFailure(int code) { result[0] = "auth " + code; }
            @Override public void onError(int code, VolleyError error) { result[0] = "error " + code; }
        }.start();
        // Polls up to 200 times at 25 ms each, about 5 seconds, idling the main looper every time
        // because Volley delivers its callbacks there; a null result after that means no callback
        // ran.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void statusChoosesTheCallback() throws Exception {
        assertEquals("success {\"path\":\"/ok\"}", call("/ok"));
        assertEquals("auth 403", call("/403"));
        assertEquals("error 500", call("/500"));
    }
}
