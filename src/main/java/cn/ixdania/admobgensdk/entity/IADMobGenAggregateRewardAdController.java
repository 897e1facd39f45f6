/*
 * Loads an aggregate reward ad for one platform, passing results to the callback, and ends it with
 * destroyAd.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;

/**
 * 聚合激励广告平台控制器
 */
public interface IADMobGenAggregateRewardAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, String rewardWord, IADMobGenAggregateRewardClient client, IADMobGenAggregateRewardAdCallBack callBack);

    void destroyAd();
}
