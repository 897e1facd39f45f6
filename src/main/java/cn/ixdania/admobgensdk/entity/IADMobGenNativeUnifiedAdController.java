/*
 * Contract for a platform controller that loads a requested count of native self-rendered ads for
 * an ad and configuration, reports results to the listener, and can be destroyed or resumed.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;

/**
 * 原生自渲染广告平台控制器
 */
public interface IADMobGenNativeUnifiedAdController {

    boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenNativeUnifiedListener listener);

    void destroyAd();

    void resume();
}
