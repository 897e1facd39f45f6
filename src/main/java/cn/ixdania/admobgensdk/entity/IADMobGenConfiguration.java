/*
 * Read-only view of one platform's configuration: app credentials, a turn value, extra data, and
 * slot info for each ad type. Each ad type has a pair of lookups by index, one returning the full
 * IAdvertisingInfo and one returning only its id.
 */
package cn.ixdania.admobgensdk.entity;

import java.util.Map;

/**
 * 单个广告平台的配置信息
 */
public interface IADMobGenConfiguration {

    String getSdkName();

    String getAppId();

    String getAppKey();

    String getAdmobKey();

    String getAdmobToken();

    int getTurn();

    Map<String, Object> getExtData();

    IAdvertisingInfo getSplash(int adIndex);

    String getSplashId(int adIndex);

    IAdvertisingInfo getBanner(int adIndex);

    String getBannerId(int adIndex);

    IAdvertisingInfo getInterstitial(int adIndex);

    String getInterstitialId(int adIndex);

    IAdvertisingInfo getRewardVod(int adIndex);

    String getRewardVodId(int adIndex);

    IAdvertisingInfo getFullScreenVideo(int adIndex);

    String getFullScreenVideoId(int adIndex);

    IAdvertisingInfo getDrawVod(int adIndex);

    String getDrawVodId(int adIndex);

    IAdvertisingInfo getNativeUnified(int adIndex);

    String getNativeUnifiedId(int adIndex);

    IAdvertisingInfo getAggregateReward(int adIndex);

    String getAggregateRewardId(int adIndex);

    /**
     * Native lookups take a layout key in addition to the index.
     */
    IAdvertisingInfo getNative(int layout, int adIndex);

    String getNativeId(int layout, int adIndex);
}
