/*
 * Requests count native ads from one platform, reports through the listener, and ends them with
 * destroyAd.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;

/**
 * 原生广告平台控制器
 */
public interface IADMobGenNativeAdController {

    boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenNativeListener listener);

    void destroyAd();
}
