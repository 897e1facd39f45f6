// Stand-in for the Tencent GDT ad SDK (not served here): a reward video. loadAD answers on the main
// looper (loaded, cached; valid 30 minutes); showAD plays the whole journey once: show, exposure,
// click, reward, video complete, close. An empty position id gets onError. No network.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Handler main = new Handler(Looper.getMainLooper());
        if (posId == null || posId.length() == 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new AdError(4001, "posId is empty"));
                }
            });
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (shown || expireTimestamp == 0) {
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onADClick();
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** In SystemClock.elapsedRealtime() time; 0 until loaded. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
