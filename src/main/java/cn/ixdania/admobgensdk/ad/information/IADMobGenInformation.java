package cn.ixdania.admobgensdk.ad.information;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;

/**
 * 信息流广告对象
 */
public interface IADMobGenInformation {

    View getInformationAdView();

    void render();

    void destroy();

    boolean isDestroy();

    boolean isVideo();

    void setADMobGenVideoListener(ADMobGenVideoListener listener);
}
