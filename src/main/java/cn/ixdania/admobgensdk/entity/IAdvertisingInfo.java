/*
 * Read-only view of an ad slot: its position id, name, reward and mixtype.
 */
package cn.ixdania.admobgensdk.entity;

/**
 * 广告位信息
 */
public interface IAdvertisingInfo {

    String getPosId();

    String getName();

    int getReward();

    String getMixtype();
}
