// Stand-in for the Pangle ad SDK (not served here): an express (template) ad whose view is a plain
// View. render() reports success with the slot's accepted size, then the show (an interstitial
// reports show, click and dismiss when shown); a tap on the view is a click. Callbacks come on the
// main looper and stop after destroy().
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {

    private static final int INTERACTION_TYPE = 3;

    private final Context context;
    private final float width;
    private final float height;
    private final boolean interstitial;
    private View view;
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, float width, float height, boolean interstitial) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.interstitial = interstitial;
    }

    public View getExpressAdView() {
        if (view == null) {
            view = new View(context);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && listener != null) {
                        listener.onAdClicked(v, INTERACTION_TYPE);
                    }
                }
            });
        }
        return view;
    }

    public int getImageMode() {
        return 3;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        final View adView = getExpressAdView();
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onRenderSuccess(adView, width, height);
                }
            }
        });
        if (interstitial) {
            return;
        }
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdShow(adView, INTERACTION_TYPE);
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        final View adView = getExpressAdView();
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                ExpressAdInteractionListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                l.onAdShow(adView, INTERACTION_TYPE);
                l.onAdClicked(adView, INTERACTION_TYPE);
                if (l instanceof AdInteractionListener) {
                    ((AdInteractionListener) l).onAdDismiss();
                }
            }
        });
    }

    /** A banner carousel period; the stand-in shows one ad, so nothing rotates. */
    public void setSlideIntervalTime(int millis) {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** The stand-in shows no dislike dialog, so the callback is never called. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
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

    /** Image ads play no video, so the listener is never called. */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** The interstitial listener: an express listener that also hears the dismiss. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
