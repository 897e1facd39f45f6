/*
 * Abstract listener whose callbacks carry native ad objects. It marks the argument-free interface
 * callbacks final and empty, so subclasses receive only the list and per-ad variants and close
 * events are dropped.
 */
package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;

import java.util.List;

@Deprecated
public abstract class ADMobGenNativeListener implements ADMobGenAdListener {
    public String tag;

    /**
     * 广告加载成功回调
     *
     * @param list 广告列表
     */
    public abstract void onADReceiv(List<IADMobGenNativeAd> list);

    /**
     * 广告被点击回调
     *
     * @param nad 目标广告对象
     */
    public abstract void onADClick(IADMobGenNativeAd nad);


    /**
     * 广告内容曝光回调
     *
     * @param nad 目标广告对象
     */
    public abstract void onADExposure(IADMobGenNativeAd nad);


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
