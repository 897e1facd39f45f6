package cn.ixdania.admobgensdk.ad.listener;

/**
 * 横幅广告监听
 */
public interface ADMobGenBannerAdListener extends ADMobGenAdListener {

    void onADExposure();
}
