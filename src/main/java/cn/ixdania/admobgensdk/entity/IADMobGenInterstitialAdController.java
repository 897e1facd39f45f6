/*
 * Platform interstitial contract: loadAd requests an ad with configuration and listener, and
 * destroyAd ends it.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;

/**
 * 插屏广告平台控制器
 */
public interface IADMobGenInterstitialAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenInterstitialAdListener listener);

    void destroyAd();
}
