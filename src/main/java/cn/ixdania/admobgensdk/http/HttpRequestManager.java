/*
 * Provides a lazily created shared manager that sends GET requests through a single async HTTP
 * client. The constructor gives the client a pool of 2 to 10 threads with a 16-slot queue and sets
 * 5-second connect and read timeouts.
 */
package cn.ixdania.admobgensdk.http;

import com.ciba.http.client.AsyncHttpClient;
import com.ciba.http.listener.HttpListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpRequestManager {

    public static HttpRequestManager instance;

    /**
     * When 10 threads are busy and 16 tasks are queued, the discard-oldest policy drops the oldest
     * queued request to admit the new one, so that request's callback may never run. Threads
     * beyond the core two stop after 20 idle seconds.
     */
    public final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 10,
            20, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(16), new ThreadPoolExecutor.DiscardOldestPolicy());

    public final AsyncHttpClient httpClient = new AsyncHttpClient();


    public HttpRequestManager() {
        httpClient.setThreadPool(threadPool);
        httpClient.setConnectTimeout(5000L);
        httpClient.setReadTimeout(5000L);
    }

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                // The second null check, taken under the class lock, keeps two threads that both
                // saw null from each building a manager.
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }


    public void sendGet(String url, Map<String, String> params, HttpListener callback) {

        // A null params map is replaced by an empty HashMap, so the client always receives a map.
        if (params == null) {
            params = new HashMap<>();
        }
        httpClient.get(url, params, callback);
    }
}
