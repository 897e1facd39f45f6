package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;

import java.util.List;

/**
 * 原生自渲染广告监听；无参回调为空实现
 */
public abstract class ADMobGenNativeUnifiedListener implements ADMobGenAdListener {

    public abstract void onADReceiv(List<IADMobGenNativeUnifiedAd> list);

    public abstract void onADClick(IADMobGenNativeUnifiedAd ad);

    public abstract void onADExposure(IADMobGenNativeUnifiedAd ad);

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
