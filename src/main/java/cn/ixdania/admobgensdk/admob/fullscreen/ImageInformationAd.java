/*
 * Wraps a native image ad in an InformationAdCustom view for the information-feed interface, and
 * passes render and destroy calls on to that view. The view is built only when the callback and
 * both information objects it returns are present and not destroyed. Otherwise the view stays
 * null: getInformationAdView returns null, and render and destroy do nothing.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.model.IAdmNativeAd;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.admob.view.InformationAdCustom;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;

/**
 * 图片信息流广告
 */
public class ImageInformationAd implements IADMobGenInformationView {

    /**
     * Null when the constructor returned early or after destroy, so every method checks for null
     * before use.
     */
    private InformationAdCustom informationView;

    public ImageInformationAd(IAdmNativeAd nativeUnifiedAd, IADMobGenInformationAdCallBack callBack) {
        if (callBack == null || callBack.getAdMobGenInformation() == null || callBack.getAdMobGenInformation().isDestroy()
                || callBack.getIadMobGenInformation() == null || callBack.getIadMobGenInformation().isDestroy()) {
            return;
        }
        ADMobGenInformation adMobGenInformation = callBack.getAdMobGenInformation();
        informationView = new InformationAdCustom(ADMobGenSDK.instance().getAdMobSdkContext(),
                adMobGenInformation, nativeUnifiedAd, callBack);
    }

    @Override
    public void destroy() {
        if (informationView != null) {
            informationView.destroy();
            // Clearing the reference makes a second destroy do nothing and makes
            // getInformationAdView return null afterwards.
            informationView = null;
        }
    }

    @Override
    public View getInformationAdView() {
        return informationView;
    }

    @Override
    public void render() {
        if (informationView != null) {
            informationView.render();
        }
    }


    /**
     * The listener is ignored, and isVideo reports false for this ad.
     */
    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener videoListener) {
    }


    @Override
    public String getSdkName() {
        return "AdMob";
    }

    @Override
    public boolean isVideo() {
        return false;
    }
}
