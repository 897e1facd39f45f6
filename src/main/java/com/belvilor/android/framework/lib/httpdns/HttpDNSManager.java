package com.belvilor.android.framework.lib.httpdns;

/**
 * HTTP-DNS 管理
 * Point where a signed URL may have its host swapped for an address from an HTTP-DNS service.
 * No HTTP-DNS service is configured in this build, so hosts are left to the system resolver and
 * every URL is returned as given.
 */
public class HttpDNSManager {

    private static HttpDNSManager instance;

    public static synchronized HttpDNSManager getInstance() {
        if (instance == null) {
            instance = new HttpDNSManager();
        }
        return instance;
    }

    private HttpDNSManager() {
    }

    public String getHttpDNSUrl(String url) {
        return url;
    }
}
