/*
 * Native ad extended for page-driven use: adds a key and an image list, and lets the page report
 * exposure and clicks with touch coordinates.
 */
package cn.ixdania.admobgensdk.entity;

import java.util.List;

/**
 * 由JS页面渲染和上报的原生广告
 */
public interface IADMobGenJsNativeAd extends IADMobGenNativeAd {

    String getAdKey();

    List<String> getImageList();

    void jsNativeAdExposure();

    void jsNativeAdClick(int downX, int downY, int upX, int upY, int width, int height, int clickPointX, int clickPointY);
}
