/*
 * Carries one ad position's id, platform name, priority, reward and mixtype, exposed through
 * IAdvertisingInfo. All fields are public and set by the constructor.
 */
package cn.ixdania.admobgensdk.biz.model;

import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

/**
 * 广告实体类
 */
public class AdInfo implements IAdvertisingInfo {

    public String posId;           // 广告位ID
    public String name;            // 广告平台
    public int priority;           // 优先级
    public int reward;
    public String mixtype;

    public AdInfo(String posId, String name, int priority, int reward, String mixtype) {
        this.posId = posId;
        this.name = name;
        this.priority = priority;
        this.reward = reward;
        this.mixtype = mixtype;
    }
    /**
     * Not part of IAdvertisingInfo. AdRegistry hands out an entry only when this value is 1.
     */
    public int getPriority() {
        return priority;
    }

    @Override
    public String getMixtype() {
        return mixtype;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public int getReward() {
        return reward;
    }
}
