package cn.ixdania.admobgensdk.ad.reward;

/**
 * 聚合激励广告对象，回调时交给监听方
 */
public interface IADMobGenAggregateReward {
}
