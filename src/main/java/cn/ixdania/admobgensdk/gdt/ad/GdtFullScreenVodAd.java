/*
 * Wraps a gdt UnifiedInterstitialAD used as a full-screen video and tracks whether it was shown
 * and whether its video finished. The constructor hooks the ad's media listener, whose only active
 * callback records completion and forwards it to the listener. showFullScreenVod shows the ad at
 * most once. release drops both references, so later show calls do nothing.
 */
package cn.ixdania.admobgensdk.gdt.ad;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通全屏视频广告对象；视频未播完就关闭算作跳过
 */
public class GdtFullScreenVodAd implements IADMobGenFullScreenVod {
    public UnifiedInterstitialAD interstitialAd;
    public SimpleADMobGenFullScreenVodAdListener listener;
    /**
     * Set right after showFullScreenAD is called, so hasShown and isSkipped reflect a show request
     * rather than a confirmed display.
     */
    public boolean shown;
    public boolean completed;

    public GdtFullScreenVodAd(UnifiedInterstitialAD interstitialAd, SimpleADMobGenFullScreenVodAdListener listener) {
        this.interstitialAd = interstitialAd;
        this.listener = listener;
        if (interstitialAd != null) {
            // The callbacks read GdtFullScreenVodAd.this.listener at event time. After release, a
            // completion is still recorded but is no longer forwarded.
            interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady(long duration) {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoComplete() {
                    completed = true;
                    if (GdtFullScreenVodAd.this.listener != null) {
                        GdtFullScreenVodAd.this.listener.onVideoComplete(GdtFullScreenVodAd.this);
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                }

                @Override
                public void onVideoPageOpen() {
                }

                @Override
                public void onVideoPageClose() {
                }
            });
        }
    }

    /**
     * Example: shown and then closed before onVideoComplete gives true. After completion, or if
     * never shown, it gives false.
     */
    public boolean isSkipped() {
        return shown && !completed;
    }

    @Override
    public void showFullScreenVod(Activity activity) {
        // A second call, or any call after release, returns silently. Showing also needs a
        // non-null Activity.
        if (activity == null || interstitialAd == null || hasShown()) {
            return;
        }
        interstitialAd.showFullScreenAD(activity);
        shown = true;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        // Always false, because this wrapper keeps no expiry time.
        return false;
    }

    public void release() {
        interstitialAd = null;
        listener = null;
    }
}
