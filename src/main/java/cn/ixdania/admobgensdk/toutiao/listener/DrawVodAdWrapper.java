/*
 * Acts as the toutiao express-ad load listener for draw videos, wrapping each loaded ad in a
 * ToutiaoDrawVod and passing the batch to the listener. Wrapped ads are kept so destroy can tear
 * them all down.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;
import cn.ixdania.admobgensdk.toutiao.ads.ToutiaoDrawVod;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条Draw视频加载回调，结果包装为 ToutiaoDrawVod
 */
public class DrawVodAdWrapper implements TTAdNative.NativeExpressAdListener {
    public IADMobGenAd ad;
    public ADMobGenDrawVodListener listener;
    public List<IADMobGenDrawVod> drawVods = new ArrayList<>();

    public DrawVodAdWrapper(IADMobGenAd ad, ADMobGenDrawVodListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        // The first error wins: the listener is cleared, so later loads or errors are ignored.
        if (listener != null) {
            listener.onADFailed("错误码是 " + code + " , " + message);
            listener = null;
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // Results that arrive after a failure or destroy, or once the ad reports isDestroy, are
        // dropped without wrapping.
        if (listener == null || ad == null || ad.isDestroy()) {
            return;
        }
        List<IADMobGenDrawVod> result = new ArrayList<>();
        if (ads != null) {
            for (TTNativeExpressAd expressAd : ads) {
                if (expressAd != null) {
                    result.add(new ToutiaoDrawVod(ad, expressAd, listener));
                }
            }
        }
        // Example: a list of two nulls yields no wrappers and is reported through onError with
        // code -1.
        if (result.isEmpty()) {
            onError(-1, "广告数据为空");
            return;
        }
        // Kept across calls, so destroy reaches every wrapper that was handed out.
        drawVods.addAll(result);
        listener.onADReceiv(result);
    }

    /**
     * Clears the listener and ad first so load results arriving later are dropped, then destroys
     * each wrapper and empties the list.
     */
    public void destroy() {
        listener = null;
        ad = null;
        for (IADMobGenDrawVod drawVod : drawVods) {
            drawVod.destroy();
        }
        drawVods.clear();
    }
}
