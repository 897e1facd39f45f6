/*
 * Contract for a platform reward-video controller: loadAd starts a load that reports through the
 * callback, and destroyAd tears it down.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;

/**
 * 激励视频广告平台控制器
 */
public interface IADMobGenRewardVodAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack);

    void destroyAd();
}
