/*
 * Wraps one native ad as a splash ad. bindAndShow stores the splash view, native ad and listener,
 * builds the display data from the ad's text and images, and then calls showAd from the base
 * class. Exposure and click are forwarded to the native ad for as long as it is held. destroy
 * releases the ad and drops the references, after which those forwards do nothing.
 */
package cn.ixdania.admobgensdk.admob.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.widget.splash.ADMobGenSplashCustomBase;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;

/**
 * AdMob开屏广告视图：没有文字的广告只显示图片，否则显示图文页
 */
public class SplashAdCustom extends ADMobGenSplashCustomBase<IAdmNativeAd> {
    public ADMobGenSplashView splashView;
    public IAdmNativeAd nativeAd;
    public ADMobGenSplashAdListener listener;
    public ADMobGenAdData adData;

    public SplashAdCustom(Activity activity) {
        super(activity);
    }

    /**
     * Assigns the fields before anything else so that the getters below already return this ad's
     * view, ad and listener by the time showAd runs.
     */
    public void bindAndShow(ADMobGenSplashView splashView, IAdmNativeAd nativeAd, ADMobGenSplashAdListener listener) {
        this.splashView = splashView;
        this.nativeAd = nativeAd;
        this.listener = listener;
        // Only when both title and content are empty is the data built from the image URL alone,
        // giving an image-only splash. A title without content still takes the full text-and-image
        // branch.
        if (TextUtils.isEmpty(nativeAd.getTitle()) && TextUtils.isEmpty(nativeAd.getContent())) {
            adData = new ADMobGenAdData(nativeAd.getImageUrl());
        } else {
            adData = new ADMobGenAdData(nativeAd.getImageUrl(), nativeAd.getIconUrl(), nativeAd.getTitle(), nativeAd.getContent(), null);
        }
        // The platform is set on the freshly built data, whichever branch created it.
        adData.setPlatform(getPlatform());
        showAd();
    }

    @Override
    public void exposureImp() {
        if (nativeAd != null) {
            // Passes this wrapper itself to the native ad as the exposed object.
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
    public ADMobGenSplashView getAdMobGenAd() {
        return splashView;
    }

    @Override
    public ADMobGenSplashAdListener getAdMobGenAdListener() {
        return listener;
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public void destroy() {
        // The base teardown runs first. Nulling nativeAd afterwards turns later exposureImp and
        // clickAdImp calls into no-ops. adData is kept, so getADMobGenAdData still returns the
        // last built data.
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        listener = null;
        splashView = null;
    }
}
