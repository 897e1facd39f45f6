// Stand-in for the Pangle ad SDK (not served here): a splash ad whose view is a plain View. Once the
// interaction listener is set, the main looper hears show, click and the end of the countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTSplashAd {

    private static final int INTERACTION_TYPE = 3;

    private final Context context;
    private View splashView;
    private AdInteractionListener listener;
    private boolean started;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = new View(context);
        }
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setNotAllowSdkCountdown() {
    }

    /** Nothing is downloading, so the listener hears onIdle only. */
    public void setDownloadListener(final TTAppDownloadListener listener) {
        if (listener == null) {
            return;
        }
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (started) {
            return;
        }
        started = true;
        final View view = getSplashView();
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                AdInteractionListener l = TTSplashAd.this.listener;
                if (l != null) {
                    l.onAdShow(view, INTERACTION_TYPE);
                    l.onAdClicked(view, INTERACTION_TYPE);
                    l.onAdTimeOver();
                }
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
