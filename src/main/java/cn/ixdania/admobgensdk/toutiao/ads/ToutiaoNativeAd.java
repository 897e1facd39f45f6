/*
 * Adapts a Toutiao feed ad to the platform's native ad interface. Text and the first image come
 * straight from the TTFeedAd. registerViewForInteraction hands the caller's views to the SDK and
 * forwards clicks and the first exposure to the listener. For ads of the app-download interaction
 * type, a download listener is attached at registration.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.toutiao.listener.AdDownloadListener;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.List;

public class ToutiaoNativeAd implements IADMobGenNativeAd {

    public final TTFeedAd feedAd;
    public final ADMobGenNativeListener listener;
    /**
     * Set on the first onAdShow so the exposure is reported at most once per object, however often
     * the SDK calls back.
     */
    public boolean exposed;

    public ToutiaoNativeAd(TTFeedAd feedAd, ADMobGenNativeListener listener) {
        this.feedAd = feedAd;
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return feedAd == null ? "" : feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd == null ? "" : feedAd.getDescription();
    }

    @Override
    public String getImage() {
        // Only the first image is used, and only if the SDK marks it valid; otherwise the result
        // is an empty string.
        if (feedAd.getImageList() != null && feedAd.getImageList().size() > 0) {
            TTImage ttImage = feedAd.getImageList().get(0);
            if (ttImage != null && ttImage.isValid()) {
                return ttImage.getImageUrl();
            }
        }
        return "";
    }

    @Override
    public Object getNative() {
        return feedAd;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> views, List<View> clickViews) {
        // Registration needs a non-empty views list and a non-empty click list. If either is
        // missing, nothing is registered, not even the download listener.
        if (feedAd == null || container == null || views == null || views.isEmpty()
                || clickViews == null || clickViews.isEmpty()) {
            return;
        }
        feedAd.registerViewForInteraction(container, views, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onADClick(ToutiaoNativeAd.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (listener != null && !exposed) {
                    exposed = true;
                    listener.onADExposure(ToutiaoNativeAd.this);
                }
            }

            // Creative clicks and ordinary clicks both reach the listener as onADClick.
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (listener != null) {
                    listener.onADClick(ToutiaoNativeAd.this);
                }
            }
        });
        // Interaction type 4: the ad downloads an app
        if (4 == feedAd.getInteractionType()) {
            AdDownloadListener downloadListener = new AdDownloadListener();
            feedAd.setDownloadListener(downloadListener);
        }
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

}
