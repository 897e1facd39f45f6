package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

/**
 * 激励视频监听，各回调默认不做任何事，按需覆盖
 */
public class SimpleADMobGenRewardVodAdListener implements ADMobGenAdListener {

    public void onADReceiv(IADMobGenRewardVod ad) {
    }

    public void onADClick(IADMobGenRewardVod ad) {
    }

    public void onADClose(IADMobGenRewardVod ad) {
    }

    public void onADExposure(IADMobGenRewardVod ad) {
    }

    public void onReward(IADMobGenRewardVod ad) {
    }

    public void onVideoCached(IADMobGenRewardVod ad) {
    }

    public void onVideoComplete(IADMobGenRewardVod ad) {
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
