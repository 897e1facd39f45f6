package cn.ixdania.admobgensdk.entity;

/**
 * 聚合激励广告的接入方对象，由AdExtraManager提供，平台控制器原样传给广告视图
 */
public interface IADMobGenAggregateRewardClient {
}
