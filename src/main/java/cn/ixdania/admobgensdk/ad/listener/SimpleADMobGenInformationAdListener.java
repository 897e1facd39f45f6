package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;

/**
 * 信息流广告监听，各回调默认不做任何事，按需覆盖
 */
public class SimpleADMobGenInformationAdListener implements ADMobGenAdListener {

    public void onADReceiv(IADMobGenInformation ad) {
    }

    public void onADClick(IADMobGenInformation ad) {
    }

    public void onADClose(IADMobGenInformation ad) {
    }

    public void onADExposure(IADMobGenInformation ad) {
    }

    public void onADRenderFailed(IADMobGenInformation ad) {
    }

    @Override
    public void onADFailed(String error) {
    }

    @Override
    public final void onADReceiv() {
    }

    @Override
    public final void onADClick() {
    }

    @Override
    public final void onAdClose() {
    }
}
