/*
 * Exposes native-ad entry points to page JavaScript through @JavascriptInterface methods, each
 * passing its arguments unchanged to the NativeAdJsBridge base.
 */
package cn.ixdania.admobgensdk.ad.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.ixdania.admobgensdk.js.NativeAdJsBridge;

/**
 * js接口
 */
public class AdmobileJsNativeAdInterface extends NativeAdJsBridge {
    public AdmobileJsNativeAdInterface(Activity activity, WebView webView) {
        super(activity, webView);
    }

    /**
     * js接口（非回调）
     */
    @JavascriptInterface
    public void loadAdmobileJsNativeAd(int adType, int adIndex, String js) {
        super.loadAd(adType, adIndex, js);
    }

    /**
     * js接口（非回调）
     */
    @JavascriptInterface
    public void admobileJsNativeAdExposure(String str) {
        super.forwardNativeAdEvent(str);
    }

    /**
     * js接口（非回调）
     */
    @JavascriptInterface
    public void admobileJsNativeAdClick(String str, int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        // Both rectangles are forwarded in the order received.
        super.forwardAdStatus(str, x, y, width, height, x2, y2, width2, height2);
    }

    public void onAdmobileJsNativeAdReady() {
        super.notifyAdReady();
    }
}
