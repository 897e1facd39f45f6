/*
 * Platform full-screen video contract: loadAd starts a request with configuration and listener,
 * and destroyAd ends it.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;

/**
 * 全屏视频广告平台控制器
 */
public interface IADMobGenFullScreenVodAdController {

    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, SimpleADMobGenFullScreenVodAdListener listener);

    void destroyAd();
}
