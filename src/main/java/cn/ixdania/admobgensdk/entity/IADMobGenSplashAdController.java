/*
 * Contract for a platform splash controller: it loads a splash ad that reports to the listener,
 * builds the RelativeLayout container for an ad's splash, and can be destroyed.
 */
package cn.ixdania.admobgensdk.entity;

import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

/**
 * 开屏广告平台控制器
 */
public interface IADMobGenSplashAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenSplashAdListener listener);

    void destroyAd();

    RelativeLayout createSplashContainer(IADMobGenAd ad);
}
