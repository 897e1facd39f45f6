// Stand-in for the Tencent GDT ad SDK (not served here): an interstitial or full-screen video ad.
// A load answers on the main looper (received, then video cached), or onNoAD for an empty position
// id. A show plays the whole journey: opened, exposure, click, close; the full-screen video also
// starts and completes its video before the close. No network. Callbacks stop after destroy().
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final String posId;
    private UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnifiedInterstitialADListener l = listener;
                if (l == null) {
                    return;
                }
                if (posId == null || posId.length() == 0) {
                    l.onNoAD(new AdError(4001, "posId is empty"));
                    return;
                }
                l.onADReceive();
                l.onVideoCached();
            }
        });
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void show(Activity activity) {
        show(false);
    }

    public void showFullScreenAD(Activity activity) {
        show(true);
    }

    private void show(final boolean video) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnifiedInterstitialADListener l = listener;
                if (l == null) {
                    return;
                }
                UnifiedInterstitialMediaListener media = video ? mediaListener : null;
                l.onADOpened();
                l.onADExposure();
                if (media != null) {
                    media.onVideoStart();
                }
                l.onADClicked();
                if (media != null) {
                    media.onVideoComplete();
                }
                l.onADClosed();
            }
        });
    }

    public void destroy() {
        listener = null;
        mediaListener = null;
    }
}
