/*
 * Link from a platform controller back to the feed-ad request. It supplies the request objects and
 * configuration, and receives load, render, click, exposure, close and failure events, with render
 * failure reported per view.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;

/**
 * 信息流平台回调
 */
public interface IADMobGenInformationAdCallBack {

    ADMobGenInformation getAdMobGenInformation();

    IADMobGenInformation getIadMobGenInformation();

    IADMobGenConfiguration getConfiguration();

    void onADReceiv(IADMobGenInformationView view);

    void onADRenderFailed(IADMobGenInformationView view);

    void onADRenderSuccess();

    void onADClick();

    void onADExposure();

    void onADClose();

    void onADFailed(String error);
}
