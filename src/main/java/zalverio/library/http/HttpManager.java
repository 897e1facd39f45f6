/*
 * Runs ad HTTP requests on a shared pool of three threads and hands results back on the main
 * thread. Each AdHttp from getHttp keeps its own open connections and cancelled flag, so its
 * cancelAll disconnects and silences only that requester's calls while the pool and handler are
 * shared by all. GET appends the encoded parameters to the URL; POST sends them as a form body.
 */
package zalverio.library.http;

import android.os.Handler;
import android.os.Looper;

import zalverio.library.ad.IAdHttp;

import com.ciba.http.listener.SimpleHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告网络请求：GET带查询参数，POST为表单；结果在主线程回调，cancelAll之后不再回调
 */
public class HttpManager {
    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    public static final int TIMEOUT = 5000;
    public static final HttpManager instance = new HttpManager();

    /**
     * At most three requests run at once; further ones wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpManager getInstance() {
        return instance;
    }

    /**
     * 每个请求方一个，cancelAll只取消自己的请求
     */
    public IAdHttp getHttp() {
        return new AdHttp();
    }

    /**
     * Joins key=value pairs with &, both URL-encoded as UTF-8, in the map's iteration order; a
     * null value becomes empty, e.g. {a=1, b=null} gives a=1&b=. A null map gives an empty string,
     * and an encoding failure returns the pairs built so far.
     */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public class AdHttp implements IAdHttp {
        /**
         * Volatile because it is written by the caller of cancelAll and read on pool threads and
         * the main thread; nothing resets it, so once cancelled this AdHttp delivers nothing, not
         * even for later requests.
         */
        public volatile boolean cancelled;
        /**
         * Guarded by synchronizing on the list itself; holds connections opened and not yet
         * finished so cancelAll can disconnect them.
         */
        public final List<HttpURLConnection> connections = new ArrayList<>();

        @Override
        public void getAd(String url, Map<String, String> params, SimpleHttpListener listener) {
            String query = encode(params);
            execute(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, listener);
        }

        @Override
        public void post(String url, Map<String, String> params, SimpleHttpListener listener) {
            execute(url, encode(params), listener);
        }

        @Override
        public void cancelAll() {
            // Set before disconnecting, so the errors the disconnect causes on worker threads are
            // not delivered.
            cancelled = true;
            synchronized (connections) {
                for (HttpURLConnection connection : connections) {
                    connection.disconnect();
                }
                connections.clear();
            }
        }

        private void execute(final String url, final String body, final SimpleHttpListener listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // Registered right after opening so a concurrent cancelAll can reach it.
                        synchronized (connections) {
                            connections.add(connection);
                        }
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setReadTimeout(TIMEOUT);
                        // A non-null body selects POST, so post with no parameters still sends an
                        // empty form body.
                        if (body != null) {
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            OutputStream out = connection.getOutputStream();
                            out.write(body.getBytes("UTF-8"));
                            out.close();
                        }
                        // getResponseCode performs the request; any code outside 200–299 is
                        // delivered as a failure with text such as HTTP 404, and the body is not
                        // read.
                        int code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            deliver(listener, false, code, "HTTP " + code);
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] bytes = new byte[4096];
                        int n;
                        while ((n = in.read(bytes)) != -1) {
                            buffer.write(bytes, 0, n);
                        }
                        in.close();
                        // The whole body is buffered and decoded as UTF-8 before delivery.
                        deliver(listener, true, code, buffer.toString("UTF-8"));
                    } catch (Exception e) {
                        // Network errors, timeouts and disconnects are delivered with code -1 and
                        // the exception message, or the text null when there is none.
                        deliver(listener, false, -1, String.valueOf(e.getMessage()));
                    } finally {
                        // The connection is always removed from the list and disconnected, so a
                        // finished request is no longer touched by cancelAll.
                        if (connection != null) {
                            synchronized (connections) {
                                connections.remove(connection);
                            }
                            connection.disconnect();
                        }
                    }
                }
            });
        }

        private void deliver(final SimpleHttpListener listener, final boolean success, final int code, final String result) {
            // Checked here on the worker thread and again on the main thread, since cancelAll may
            // run between posting and running; with a null listener the result is dropped.
            if (listener == null || cancelled) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    if (success) {
                        listener.onRequestSuccess(result);
                    } else {
                        listener.onRequestFailed(code, result);
                    }
                }
            });
        }
    }
}
