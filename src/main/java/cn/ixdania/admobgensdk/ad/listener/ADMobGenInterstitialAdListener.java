package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;

/**
 * 插屏广告监听；无参回调为空实现
 */
public abstract class ADMobGenInterstitialAdListener implements ADMobGenAdListener {

    public abstract void onADReceive(IADMobGenInterstitial interstitial);

    public abstract void onADClick(IADMobGenInterstitial interstitial);

    public abstract void onADClose(IADMobGenInterstitial interstitial);

    public abstract void onADExposure(IADMobGenInterstitial interstitial);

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
