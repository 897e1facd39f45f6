package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;

/**
 * 信息流视频播放监听
 */
public interface ADMobGenVideoListener {

    void onVideoLoad(IADMobGenInformation information);

    void onVideoStart(IADMobGenInformation information);

    void onVideoPause(IADMobGenInformation information);

    void onVideoComplete(IADMobGenInformation information);

    void onVideoError(IADMobGenInformation information, String msg);
}
