/*
 * Adapts a native reward ad to the full-screen video interface. The constructor registers this
 * object as the ad's reward listener, and it forwards close, click, exposure, error, skip and
 * completion events to the SimpleADMobGenFullScreenVodAdListener. showFullScreenVod starts
 * playback at most once per instance, tracked by shown. release destroys the ad and drops the
 * listener, after which events are not forwarded and show does nothing.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.listener.IAdmobileRewardListener;
import zalverio.library.ad.model.IAdmNativeRewardAd;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;

/**
 * 全屏视频 广告对象
 */
public class RewardVodAd implements IAdmobileRewardListener, IADMobGenFullScreenVod {
    private SimpleADMobGenFullScreenVodAdListener listener;
    private IAdmNativeRewardAd rewardAd;

    private boolean shown;

    public RewardVodAd(IAdmNativeRewardAd rewardAd, SimpleADMobGenFullScreenVodAdListener listener) {
        this.rewardAd = rewardAd;
        this.listener = listener;
        // Registering here means events are forwarded as soon as the ad reports them, even before
        // show is called.
        if (this.rewardAd != null) this.rewardAd.registerRewardListener(this);
    }

    public void release() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
        listener = null;
    }

    @Override
    public void onAdClose() {
        if (listener != null) listener.onADClose(this);
    }

    @Override
    public void onAdClick() {
        if (listener != null) listener.onADClick(this);
    }

    @Override
    public void onAdReward() {
    }

    @Override
    public void onAdExposure() {
        if (listener != null) listener.onADExposure(this);
    }

    @Override
    public void onVideoError() {
        // Errors are reported as a failure with a fixed message, and this ad is not passed along.
        if (listener != null) listener.onADFailed("视频播放失败!!");
    }

    @Override
    public void onVideoSkip() {
        if (listener != null) listener.onSkipVideo(this);
    }

    @Override
    public void onVideoCompleted() {
        if (listener != null) listener.onVideoComplete(this);
    }

    @Override
    public IAdmNativeRewardAd getAdmNativeRewardAd() {
        return rewardAd;
    }

    @Override
    public void showFullScreenVod(Activity activity) {
        // The call is ignored when there is no activity, the ad has been released, or it was
        // already shown; hasExpired always returns false, so it never blocks.
        if (activity == null || rewardAd == null || hasShown() || hasExpired()) return;
        rewardAd.startRewardVod(activity);
        // The ad is marked as shown right after starting, so a second call returns early whether
        // or not playback finished.
        shown = true;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }
}
