/*
 * Wraps a native reward ad, registering itself as the ad's reward listener and relaying each ad
 * event to the callback with itself as the source. showRewardVideo starts playback at most once.
 * release destroys the ad and drops the callback, after which every relayed event is ignored by
 * the null checks.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.listener.IAdmobileRewardListener;
import zalverio.library.ad.model.IAdmNativeRewardAd;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

public class RewardVodWrapper implements IADMobGenRewardVod, IAdmobileRewardListener {
    public IADMobGenRewardVodAdCallBack callBack;
    public IAdmNativeRewardAd rewardAd;
    public boolean shown;

    public RewardVodWrapper(IAdmNativeRewardAd rewardAd, IADMobGenRewardVodAdCallBack callBack) {
        this.rewardAd = rewardAd;
        this.callBack = callBack;
        // With a null ad nothing is registered, and showRewardVideo always returns early.
        if(null != this.rewardAd){
            this.rewardAd.registerRewardListener(this);
        }
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    public void release() {
        if(null != rewardAd){
            rewardAd.destroy();
            rewardAd = null;
        }
        callBack = null;
    }

    @Override
    public IAdmNativeRewardAd getAdmNativeRewardAd() {
        return rewardAd;
    }

    @Override
    public void onAdClick() {
        if (null != callBack) {
            callBack.onADClick(this);
        }
    }

    @Override
    public void onAdReward() {
        if (null != callBack) {
            callBack.onReward(this);
        }
    }

    @Override
    public void onAdClose() {
        if (null != callBack) {
            callBack.onADClose(this);
        }
    }

    @Override
    public void onAdExposure() {
        if (null != callBack) {
            callBack.onADExposure(this);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (null != callBack) {
            callBack.onVideoComplete(this);
        }
    }

    @Override
    public void onVideoError() {
        if (null != callBack) {
            // A playback error reaches the callback as a generic failure with a fixed message.
            callBack.onADFailed("视频播放失败!!");
        }
    }

    @Override
    public void onVideoSkip() {

    }

    @Override
    public void showRewardVideo(Activity activity) {
        // Returns without callback when there is no activity or ad, or when the ad was already
        // shown.
        if(null == activity || rewardAd == null || hasShown() || hasExpired()){
            return;
        }
        rewardAd.startRewardVod(activity);
        // Set after startRewardVod returns, so if starting throws, shown stays false and a later
        // call can try again.
        shown = true;
    }

}
