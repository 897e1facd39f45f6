/*
 * Runs an HTTP server inside the test process on a free loopback port for the app's network code
 * to reach. The constructor starts it, writes its address into the prefs the app reads its API
 * hosts from, and clears the cached WaquAPI instance so that the next use rebuilds it with that
 * address. Each request is logged in requests and answered with status 200 and the body stored in
 * answers for its path. await drives the main looper while a test waits for a result from a
 * background thread. close stops the server and clears the instance again.
 */
package com.belvilor.android.firebull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app's backend for a test, on 127.0.0.1: WaquAPI's hosts point at it, every request is kept as
 * "path?query body", and each path answers the JSON a test set for it ("{}" otherwise).
 */
public final class LocalBackend implements AutoCloseable {
    /**
     * Tests may read these lists and maps while the server thread writes to them, which is why
     * both are concurrent collections.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalBackend() throws IOException {
        // Port 0 makes the system pick a free port, which is read back below; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Reads the whole body before answering so it can go into the log line; read returns
            // -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(path + (query == null ? "" : "?" + query) + " " + body.toString("UTF-8"));
            // The answer is looked up by path only, so the query never changes it; a path with no
            // answer gets "{}", whose length of 2 is sent as the content length.
            byte[] reply = answers.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
        PrefsUtil.saveCommonStringPrefs("url_waqu_api", base);
        PrefsUtil.saveCommonStringPrefs("url_stat_api", base);
        // Must come after the three prefs are written, or a cached instance would keep the hosts
        // it read earlier.
        WaquAPI.instance = null; // the hosts are read when the instance is built
    }

    /** Runs the main looper until done holds (at most 5 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make the 5 s limit. If done never holds, the method returns after
        // the last round without throwing, so the caller's own assertions decide the outcome.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        server.stop(0);
        // Cleared again so that no later test reuses an instance pointing at this stopped port.
        WaquAPI.instance = null;
    }
}
