package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;

/**
 * 聚合激励广告监听，各回调默认不做任何事，按需覆盖
 */
public class SimpleADMobGenAggregateRewardAdListener implements ADMobGenAdListener {

    public void onADReceiv(IADMobGenAggregateReward ad) {
    }

    public void onADClick(IADMobGenAggregateReward ad) {
    }

    public void onReward(IADMobGenAggregateReward ad) {
    }

    public void onADClose(IADMobGenAggregateReward ad) {
    }

    public void onADExposure(IADMobGenAggregateReward ad) {
    }

    @Override
    public void onADFailed(String error) {
    }

    @Override
    public final void onADReceiv() {
    }

    @Override
    public final void onADClick() {
    }

    @Override
    public final void onAdClose() {
    }
}
