/*
 * Adapts a Toutiao express draw video ad to the platform's draw video interface. Interaction
 * events (click, exposure, render failure) are wired in the constructor and go to the listener
 * passed there. Video events go to a separate listener, set later through
 * setADMobGenVideoListener, which also registers the SDK video callback. destroy clears that video
 * listener and destroys the SDK ad, and every callback checks its listener for null before use.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.view.View;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class ToutiaoDrawVod implements IADMobGenDrawVod {

    public final IADMobGenAd ad;
    public final TTNativeExpressAd expressAd;
    public final ADMobGenDrawVodListener listener;
    /**
     * Not final because it is set after construction and cleared by destroy; video callbacks that
     * arrive after destroy are ignored.
     */
    public ADMobGenDrawVodVideoListener videoListener;

    public ToutiaoDrawVod(final IADMobGenAd ad, TTNativeExpressAd expressAd, ADMobGenDrawVodListener listener) {
        this.ad = ad;
        this.expressAd = expressAd;
        this.listener = listener;

        // Because binding happens here, callers need no extra step to get clicks and exposures.
        // Nothing is bound if the ad is already missing or destroyed at construction.
        bindInteractionListener();
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }

    @Override
    public View getView() {
        return expressAd != null ? expressAd.getExpressAdView() : null;
    }

    @Override
    public void render() {
        if (expressAd != null) {
            expressAd.render();
        }
    }

    @Override
    public void destroy() {
        videoListener = null;
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void render(List<View> clickViews) {

    }

    @Override
    public void setADMobGenVideoListener(ADMobGenDrawVodVideoListener videoListener) {
        this.videoListener = videoListener;
        // Each call installs a fresh SDK video callback. That callback reads this field when
        // events arrive, so replacing the field later takes effect.
        bindVideoListener();
    }

    private void bindInteractionListener() {
        if (ad == null || ad.isDestroy()) {
            return;
        }
        if (expressAd != null) {
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int pos) {
                    if (listener != null) {
                        listener.onADClick(ToutiaoDrawVod.this);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (listener != null) {
                        listener.onADExposure(ToutiaoDrawVod.this);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {

                }

                // The SDK's error text and code are not passed on; the listener receives only a
                // fixed Chinese failure message.
                @Override
                public void onRenderFail(View view, String s, int i) {
                    if (listener != null) {
                        listener.onADFailed("渲染失败");
                    }
                }
            });
        }
    }

    private void bindVideoListener() {
        // Without an SDK ad, the video listener is stored but no SDK callback is registered.
        if (expressAd == null) {
            return;
        }
        expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                if (videoListener != null) {
                    videoListener.onVideoLoad(ToutiaoDrawVod.this);
                }
            }

            // The error codes are not passed on; the listener gets a fixed message.
            @Override
            public void onVideoError(int code, int extraCode) {
                if (videoListener != null) {
                    videoListener.onVideoError(ToutiaoDrawVod.this, "视频播放错误");
                }
            }

            @Override
            public void onVideoAdStartPlay() {
                if (videoListener != null) {
                    videoListener.onVideoStart(ToutiaoDrawVod.this);
                }
            }

            @Override
            public void onVideoAdPaused() {
                if (videoListener != null) {
                    videoListener.onVideoPause(ToutiaoDrawVod.this);
                }
            }

            // Resuming after a pause is reported as onVideoStart, so the listener sees another
            // start rather than a separate resume event.
            @Override
            public void onVideoAdContinuePlay() {
                if (videoListener != null) {
                    videoListener.onVideoStart(ToutiaoDrawVod.this);
                }
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete() {
                if (videoListener != null) {
                    videoListener.onVideoComplete(ToutiaoDrawVod.this);
                }
            }

            @Override
            public void onClickRetry() {

            }
        });

    }

}
