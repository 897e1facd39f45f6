package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;

/**
 * Draw视频播放监听
 */
public interface ADMobGenDrawVodVideoListener {

    void onVideoLoad(IADMobGenDrawVod drawVod);

    void onVideoStart(IADMobGenDrawVod drawVod);

    void onVideoPause(IADMobGenDrawVod drawVod);

    void onVideoComplete(IADMobGenDrawVod drawVod);

    void onVideoError(IADMobGenDrawVod drawVod, String msg);
}
