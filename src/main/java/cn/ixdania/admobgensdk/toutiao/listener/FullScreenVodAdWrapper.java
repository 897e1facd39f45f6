/*
 * Turns the full-screen video load result into a WMFullScreenVod, reports it, and later reports
 * caching for that same object. The cache notice relies on onFullScreenVideoAdLoad having stored
 * fullScreenVod first. A reported failure or destroy clears the listener, which silences every
 * later callback.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.toutiao.fullscreenvod.WMFullScreenVod;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 头条全屏视频加载回调，结果包装为 WMFullScreenVod
 */
public class FullScreenVodAdWrapper implements TTAdNative.FullScreenVideoAdListener {
    public SimpleADMobGenFullScreenVodAdListener listener;
    public WMFullScreenVod fullScreenVod;

    public FullScreenVodAdWrapper(SimpleADMobGenFullScreenVodAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onADFailed("错误码是 " + code + " , " + message);
            listener = null;
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        if (listener == null) {
            return;
        }
        if (ad == null) {
            onError(-1, "广告数据为空");
            return;
        }
        fullScreenVod = new WMFullScreenVod(listener, ad);
        listener.onADReceive(fullScreenVod);
    }

    @Override
    public void onFullScreenVideoCached() {
        // A cache notice that arrives before any ad was wrapped, or after a failure, is dropped.
        if (listener != null && fullScreenVod != null) {
            listener.onVideoCached(fullScreenVod);
        }
    }

    public void destroy() {
        // The listener is cleared before the release call, so no notice reaches it while or after
        // the video is released.
        listener = null;
        if (fullScreenVod != null) {
            fullScreenVod.release();
            fullScreenVod = null;
        }
    }
}
