/*
 * Loads native ads described by a request-parameter object instead of an IADMobGenAd, and ends
 * them with destroyAd.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenExtNativeListener;

/**
 * 带请求参数的原生广告平台控制器（JS使用）
 */
public interface IADMobGenExtNativeAdController {

    boolean loadAd(NativeExtRequestParams params, IADMobGenConfiguration configuration, ADMobGenExtNativeListener listener);

    void destroyAd();
}
