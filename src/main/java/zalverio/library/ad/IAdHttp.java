/*
 * Abstracts the ad network calls: GET with query parameters, form POST, and cancelling outstanding
 * requests.
 */
package zalverio.library.ad;

import com.ciba.http.listener.SimpleHttpListener;

import java.util.Map;

/**
 * 广告网络请求
 */
public interface IAdHttp {

    void getAd(String url, Map<String, String> params, SimpleHttpListener listener);

    void post(String url, Map<String, String> params, SimpleHttpListener listener);

    void cancelAll();
}
