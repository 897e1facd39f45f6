/*
 * Requests count draw video ads from one platform, reports to the listener, and ends them with
 * destroyAd.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;

/**
 * Draw视频广告平台控制器
 */
public interface IADMobGenDrawVodController {

    boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenDrawVodListener listener);

    void destroyAd();
}
