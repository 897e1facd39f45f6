// Stand-in for the Baidu Mobads SDK (not served here): a reward video. load() gets the video at
// once (reported on the main looper); show() then plays the whole journey once: show, click, play
// completion, close at full play. Showing before a load, or with an empty ad place id, gets
// onAdFailed. No network.
package com.baidu.mobads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        if (adPlaceId == null || adPlaceId.length() == 0) {
            return;
        }
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        final boolean play = loaded && !shown;
        shown = shown || play;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!play) {
                    listener.onAdFailed(loaded ? "ad already shown" : "ad not loaded");
                    return;
                }
                listener.onAdShow();
                listener.onAdClick();
                listener.playCompletion();
                listener.onAdClose(1f);
            }
        });
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        /** playScale: the share of the video played, 0 to 1. */
        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }
}
