package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;

import java.util.List;

/**
 * 带请求参数的原生广告监听；不带参数的回调为空实现，事件只走带参数的回调
 */
public abstract class ADMobGenExtNativeListener extends ADMobGenNativeListener {

    public abstract void onADReceive(NativeExtRequestParams params, List<IADMobGenNativeAd> list);

    public abstract void onADClick(NativeExtRequestParams params, IADMobGenNativeAd ad);

    public abstract void onADExposure(NativeExtRequestParams params, IADMobGenNativeAd ad);

    public abstract void onADFailed(NativeExtRequestParams params, String error);

    @Override
    public void onADReceiv(List<IADMobGenNativeAd> list) {
    }

    @Override
    public void onADClick(IADMobGenNativeAd ad) {
    }

    @Override
    public void onADExposure(IADMobGenNativeAd ad) {
    }

    @Override
    public void onADFailed(String error) {
    }
}
