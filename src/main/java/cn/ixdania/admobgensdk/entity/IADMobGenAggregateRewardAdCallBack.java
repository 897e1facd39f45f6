/*
 * Callbacks a platform controller uses to report an aggregate reward ad's lifecycle; every event
 * except failure carries the reward object.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;

/**
 * 聚合激励广告平台回调
 */
public interface IADMobGenAggregateRewardAdCallBack {

    void onADReceiv(IADMobGenAggregateReward reward);

    void onADClick(IADMobGenAggregateReward reward);

    void onADClose(IADMobGenAggregateReward reward);

    void onADExposure(IADMobGenAggregateReward reward);

    void onADFailed(String error);
}
