package cn.ixdania.admobgensdk.admob.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.biz.widget.banner.ADMobGenBannerCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;

/**
 * AdMob横幅视图：没有文字的广告只显示图片，否则左图标右文字
 */
public class AdMobBannerCustom extends ADMobGenBannerCustomBase<IAdmNativeAd> {
    public ADMobGenBannerView bannerView;
    public IAdmNativeAd nativeAd;
    public ADMobGenBannerAdListener listener;
    public ADMobGenAdData adData;

    public AdMobBannerCustom(Context context, ADMobGenBannerView bannerView, IAdmNativeAd nativeAd, ADMobGenBannerAdListener listener) {
        super(context);
        this.bannerView = bannerView;
        this.nativeAd = nativeAd;
        this.listener = listener;
        if (nativeAd != null) {
            if (TextUtils.isEmpty(nativeAd.getTitle()) && TextUtils.isEmpty(nativeAd.getContent())) {
                adData = new ADMobGenAdData(nativeAd.getImageUrl());
            } else {
                adData = new ADMobGenAdData(nativeAd.getImageUrl(), nativeAd.getIconUrl(), nativeAd.getTitle(), nativeAd.getContent(), null);
            }
            adData.setPlatform(getPlatform());
        }
    }

    @Override
    public void exposureImp() {
        if (nativeAd != null) {
            nativeAd.adExposure(this);
        }
    }

    @Override
    public void clickAdImp(View rootView) {
        if (nativeAd != null) {
            nativeAd.adClick(rootView);
        }
    }

    @Override
    public IAdmNativeAd getData() {
        return nativeAd;
    }

    @Override
    public ADMobGenAdData getADMobGenAdData() {
        return adData;
    }

    @Override
    public ADMobGenBannerView getAdMobGenAd() {
        return bannerView;
    }

    @Override
    public ADMobGenBannerAdListener getAdMobGenAdListener() {
        return listener;
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        listener = null;
        bannerView = null;
    }
}
