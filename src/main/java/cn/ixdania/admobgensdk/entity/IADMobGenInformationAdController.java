/*
 * Loads feed ads for one platform, delivers them through the callback, and ends them with
 * destroyAd.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;

/**
 * 信息流广告平台控制器
 */
public interface IADMobGenInformationAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenInformationAdCallBack callBack);

    void destroyAd();
}
