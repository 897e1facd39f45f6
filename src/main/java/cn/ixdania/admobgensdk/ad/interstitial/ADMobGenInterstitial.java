/*
 * Configures and loads one interstitial ad through the shared base ad class. loadAd runs the base
 * loadAd, requires the main thread, and starts the inherited adLoader once at most per instance.
 * When there is no loader it reports failure to the listener if one is set. destroy tears down the
 * base state and then clears the listener.
 */
package cn.ixdania.admobgensdk.ad.interstitial;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

public final class ADMobGenInterstitial extends BaseADMobGenAd<ADMobGenInterstitialAdListener, ADMobGenInterstitial> {
    public boolean rewardAd;
    public boolean adLoadRequested;   //是否已请求过

    public ADMobGenInterstitial(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenInterstitial(Activity activity, int adIndex) {
        super(activity, 3000, adIndex);
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final String getAdStrType() {
        return "interstitial";
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }


    @Override
    public final ADMobGenInterstitial getParam() {
        return this;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    public final void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public final void loadAd() {
        super.loadAd();

        if (Looper.myLooper() != Looper.getMainLooper()) {
            //不在ui线程，不允许获取广告
            throw new RuntimeException("广告必须在主线程获取");
        }

        if (adLoader != null) {
            // The flag is set before the loader is called, so repeated or re-entrant calls never
            // start a second request. The shown code never resets it, so one instance loads at
            // most once.
            if (!adLoadRequested) {
                adLoadRequested = true;
                adLoader.loadAd();
            }
        } else {
            // A missing loader is reported on every call, because this branch does not check or
            // set adLoadRequested.
            if (getListener() != null)
                getListener().onADFailed("创建广告加载帮助类失败了");
        }
    }

    @Override
    public final void setListener(ADMobGenInterstitialAdListener listener) {
        super.setListener(listener);
    }

    @Override
    public final ADMobGenInterstitialAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        super.destroy();
        setListener(null);
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }
}
