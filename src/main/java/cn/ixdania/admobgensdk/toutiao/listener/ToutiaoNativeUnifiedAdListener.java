/*
 * Wraps each non-null feed ad of a load result as a ToutiaoNativeUnifiedAd bound to the same
 * listener, and delivers them together in one onADReceiv call. When nothing usable remains, the
 * result is failure -1 through onError. That call, like release, nulls the listener, so the SDK's
 * further calls are dropped.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;
import cn.ixdania.admobgensdk.toutiao.ads.ToutiaoNativeUnifiedAd;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条原生自渲染广告加载回调，结果包装为 ToutiaoNativeUnifiedAd
 */
public class ToutiaoNativeUnifiedAdListener implements TTAdNative.FeedAdListener {
    public ADMobGenNativeUnifiedListener listener;

    public ToutiaoNativeUnifiedAdListener(ADMobGenNativeUnifiedListener listener) {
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
        List<IADMobGenNativeUnifiedAd> result = new ArrayList<>();
        if (ads != null) {
            // Order is kept and nulls are dropped, e.g. [null, a] becomes [a].
            for (TTFeedAd feedAd : ads) {
                if (feedAd != null) {
                    result.add(new ToutiaoNativeUnifiedAd(feedAd, listener));
                }
            }
        }
        // Checked after filtering, so a list holding only nulls still fails with -1.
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
