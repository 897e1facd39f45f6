/*
 * Platform banner contract: createBannerContainer supplies the layout for an ad, loadAd requests
 * it with configuration and listener, and destroyAd ends it.
 */
package cn.ixdania.admobgensdk.entity;

import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

/**
 * 横幅广告平台控制器
 */
public interface IADMobGenBannerAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenBannerAdListener listener);

    void destroyAd();

    RelativeLayout createBannerContainer(IADMobGenAd ad);
}
