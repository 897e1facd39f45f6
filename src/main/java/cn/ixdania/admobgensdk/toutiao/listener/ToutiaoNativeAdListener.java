/*
 * Wraps every non-null feed ad of a load result as a ToutiaoNativeAd sharing the same listener,
 * and reports them in one onADReceiv call. A null list, or one holding only nulls, is reported as
 * failure -1. A reported failure or release clears the listener, so later callbacks are ignored.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.toutiao.ads.ToutiaoNativeAd;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条原生广告加载回调，结果包装为 ToutiaoNativeAd
 */
public class ToutiaoNativeAdListener implements TTAdNative.FeedAdListener {
    public ADMobGenNativeListener listener;

    public ToutiaoNativeAdListener(ADMobGenNativeListener listener) {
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
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        if (listener == null) {
            return;
        }
        List<IADMobGenNativeAd> result = new ArrayList<>();
        if (ads != null) {
            // Null entries are skipped, e.g. [a, null, b] reports two ads.
            for (TTFeedAd feedAd : ads) {
                if (feedAd != null) {
                    result.add(new ToutiaoNativeAd(feedAd, listener));
                }
            }
        }
        // This emptiness check runs after filtering, so [null] counts as no data.
        if (result.isEmpty()) {
            onError(-1, "广告数据为空");
            return;
        }
        listener.onADReceiv(result);
    }

    public void release() {
        listener = null;
    }
}
