// Stand-in for the Pangle ad SDK (not served here): a feed ad, a large-image ad (image mode 3) that
// opens a landing page (interaction type 3), so no video or download runs.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTFeedAd extends TTNativeAd {

    private View adView;

    TTFeedAd(Context context, String codeId, int index) {
        super(context, codeId, index);
    }

    public String getTitle() {
        return "Ad " + codeId;
    }

    public String getDescription() {
        return "Ad " + codeId + " #" + (index + 1);
    }

    public TTImage getIcon() {
        return new TTImage(TTAdNative.imageUrl(codeId, "icon.png"));
    }

    public int getImageMode() {
        return 3;
    }

    public int getInteractionType() {
        return 3;
    }

    public View getAdView() {
        if (adView == null) {
            adView = new View(context);
        }
        return adView;
    }

    public void setActivityForDownloadApp(Activity activity) {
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
    public void setVideoAdListener(VideoAdListener listener) {
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
