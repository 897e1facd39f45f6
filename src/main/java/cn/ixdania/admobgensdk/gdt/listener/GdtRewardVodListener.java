/*
 * Bridges GDT rewarded-video callbacks to an IADMobGenRewardVodAdCallBack, passing the
 * GDTRewardVod wrapper as the ad in each event. Apart from onError, every forwarded event needs
 * both the wrapper and the callback to be non-null. Because release() clears both, it silences all
 * of them. onADShow has no counterpart and is not forwarded.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.gdt.rewardvod.GDTRewardVod;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通视频激励回调
 */
public class GdtRewardVodListener implements RewardVideoADListener {

    public GDTRewardVod rewardVod;

    public IADMobGenRewardVodAdCallBack callback;

    public GdtRewardVodListener(GDTRewardVod rewardVod, IADMobGenRewardVodAdCallBack callback) {
        this.rewardVod = rewardVod;
        this.callback = callback;
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {
        if (callback != null && rewardVod != null) {
            callback.onADExposure(rewardVod);
        }
    }

    @Override
    public void onADClick() {
        if (callback != null && rewardVod != null) {
            callback.onADClick(rewardVod);
        }
    }

    @Override
    public void onReward() {
        if (callback != null && rewardVod != null) {
            callback.onReward(rewardVod);
        }
    }

    @Override
    public void onADClose() {
        if (callback != null && rewardVod != null) {
            callback.onADClose(rewardVod);
        }
    }

    @Override
    public void onADLoad() {
        if (callback != null && rewardVod != null) {
            // The wrapper is notified of the load before the callback hears of receipt, so
            // whatever the wrapper does on load has already happened when onADReceiv runs.
            rewardVod.onADLoad();
            callback.onADReceiv(rewardVod);
        }
    }

    @Override
    public void onVideoCached() {
        if (callback != null && rewardVod != null) {
            callback.onVideoCached(rewardVod);
        }
    }

    @Override
    public void onVideoComplete() {
        if (callback != null && rewardVod != null) {
            callback.onVideoComplete(rewardVod);
        }
    }

    @Override
    public void onError(AdError adError) {
        // Failures need only the callback, not the wrapper, so an error is still reported after
        // rewardVod is null. Unlike some other adapters, this one keeps the callback after a
        // failure.
        if (callback != null) {
            callback.onADFailed(adError == null ? "" : adError.getErrorMsg());
        }
    }

    public void release() {
        rewardVod = null;
        callback = null;
    }
}
