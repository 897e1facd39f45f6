package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;

import java.util.List;

/**
 * Draw视频广告监听；无参回调为空实现，子类实现带广告对象的回调
 */
public abstract class ADMobGenDrawVodListener implements ADMobGenAdListener {

    public abstract void onADReceiv(List<IADMobGenDrawVod> list);

    public abstract void onADClick(IADMobGenDrawVod drawVod);

    public abstract void onADExposure(IADMobGenDrawVod drawVod);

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
