/*
 * Adapts reward-video callbacks to an aggregate reward ad. Each callback looks up the aggregate
 * ad's listener and forwards the event with this object standing in as the aggregate reward ad.
 * Once release() clears the ad, or the ad reports that it is destroyed, every callback becomes a
 * no-op.
 */
package cn.ixdania.admobgensdk.biz.loader.reward.listener;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenAggregateRewardAdListener;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

/**
 * 聚合激励改用激励视频时的监听：视频一到就播放，事件转给聚合激励的监听，本对象充当聚合激励广告对象
 */
public class RewardVodAdListener extends SimpleADMobGenRewardVodAdListener implements IADMobGenAggregateReward {
    public ADMobGenAggregateRewardAd ad;

    public RewardVodAdListener(ADMobGenAggregateRewardAd ad) {
        this.ad = ad;
    }

    /**
     * Returns null after release() or after the ad is destroyed. Every callback below checks this
     * value before forwarding.
     */
    private SimpleADMobGenAggregateRewardAdListener getListener() {
        return ad == null || ad.isDestroy() ? null : ad.getListener();
    }

    @Override
    public void onADReceiv(IADMobGenRewardVod rewardVod) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            // The receive event is reported first. The video is then shown right away in the
            // aggregate ad's activity, and only when a listener exists.
            listener.onADReceiv(this);
            if (rewardVod != null) {
                rewardVod.showRewardVideo(ad.getActivity());
            }
        }
    }

    @Override
    public void onADClick(IADMobGenRewardVod rewardVod) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            listener.onADClick(this);
        }
    }

    @Override
    public void onADClose(IADMobGenRewardVod rewardVod) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            listener.onADClose(this);
        }
    }

    @Override
    public void onADExposure(IADMobGenRewardVod rewardVod) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            listener.onADExposure(this);
        }
    }

    @Override
    public void onReward(IADMobGenRewardVod rewardVod) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            listener.onReward(this);
        }
    }

    @Override
    public void onADFailed(String error) {
        SimpleADMobGenAggregateRewardAdListener listener = getListener();
        if (listener != null) {
            // Unlike the other callbacks, the error text is forwarded as-is, with no ad object.
            listener.onADFailed(error);
        }
    }

    public void release() {
        ad = null;
    }
}
