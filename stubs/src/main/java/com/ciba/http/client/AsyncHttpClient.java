// Stand-in for the ciba HTTP helper the bundled ad SDK uses (not served here): a small working
// client. get() runs a real GET through HttpURLConnection on the given thread pool (or a new
// thread), with the set timeouts, and answers its listener on the main looper.
package com.ciba.http.client;

import android.os.Handler;
import android.os.Looper;

import com.ciba.http.listener.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;

public class AsyncHttpClient {

    private Executor threadPool;
    private long connectTimeout = 10000L;
    private long readTimeout = 10000L;

    public void setThreadPool(Executor threadPool) {
        this.threadPool = threadPool;
    }

    public void setConnectTimeout(long millis) {
        this.connectTimeout = millis;
    }

    public void setReadTimeout(long millis) {
        this.readTimeout = millis;
    }

    /** The params are URL-encoded and appended to the URL's query. */
    public void get(final String url, final Map<String, String> params, final HttpListener listener) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout((int) connectTimeout);
                    connection.setReadTimeout((int) readTimeout);
                    code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        body = read(connection.getInputStream());
                    } else {
                        error = "HTTP " + code + " " + connection.getResponseMessage();
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                answer(listener, code, body, error);
            }
        };
        if (threadPool != null) {
            threadPool.execute(request);
        } else {
            new Thread(request).start();
        }
    }

    private static void answer(final HttpListener listener, final int code, final String body, final String error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onRequestSuccess(body);
                } else {
                    listener.onRequestFailed(code, error);
                }
            }
        });
    }

    private static String withQuery(String url, Map<String, String> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator)
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
