/*
 * Wraps a loaded TTRewardVideoAd as an IADMobGenRewardVod and forwards its playback events to an
 * IADMobGenRewardVodAdCallBack. setTTRewardVideoAd must run before showing, since it stores the ad
 * and callback and installs the interaction listener. The shown flag is set from that listener's
 * onAdShow and then blocks further showRewardVideo calls.
 */
package cn.ixdania.admobgensdk.toutiao.rewardvod;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class WMRewardVod implements IADMobGenRewardVod {

    public IADMobGenRewardVodAdCallBack callback;
    public TTRewardVideoAd rewardVideoAd;
    public boolean shown;

    /**
     * Calling this again replaces the ad and callback and binds a new listener to the new ad.
     */
    public void setTTRewardVideoAd(TTRewardVideoAd rewardVideoAd, IADMobGenRewardVodAdCallBack callback) {
        this.rewardVideoAd = rewardVideoAd;
        this.callback = callback;
        this.bindAdListener();
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        // Expiry is never reported, so only the shown flag and null inputs can stop
        // showRewardVideo.
        return false;
    }

    @Override
    public void showRewardVideo(Activity activity) {
        // Returns without effect when there is no activity or ad, or when the ad was already shown
        // once.
        if( activity == null || rewardVideoAd == null || hasShown() || hasExpired() ) return;
        rewardVideoAd.showRewardVideoAd(activity);
    }

    private void bindAdListener() {
        if(rewardVideoAd == null) return;
        rewardVideoAd.setShowDownLoadBar(true);
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                shown = true;
                if(callback != null) callback.onADExposure(WMRewardVod.this);
            }

            @Override
            public void onAdVideoBarClick() {
                if(callback != null) callback.onADClick(WMRewardVod.this);
            }

            @Override
            public void onAdClose() {
                if(callback != null) callback.onADClose(WMRewardVod.this);
            }

            @Override
            public void onVideoComplete() {
                if(callback != null) callback.onVideoComplete(WMRewardVod.this);
            }

            @Override
            public void onVideoError() {
                if(callback != null) callback.onADFailed("视频播放错误");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The reward is forwarded only when the SDK reports it as verified; the amount and
                // name are ignored.
                if(rewardVerify && callback != null) callback.onReward(WMRewardVod.this);
            }

            @Override
            public void onSkippedVideo() {

            }
        });
    }
}
