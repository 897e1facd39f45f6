/*
 * Maps an integer ad type code to a new loader for the given ad object. Unknown codes, and objects
 * whose class does not match the code, both yield null.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.drawvod.ADMobGenDrawVod;
import cn.ixdania.admobgensdk.ad.fullscreenvod.ADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.interstitial.ADMobGenInterstitial;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNativeUnified;
import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;

/**
 * 按广告类型码创建加载器；类型码与广告对象不匹配时返回null
 */
public class AdLoaderFactory {

    /**
     * Each case casts ad to the type that its loader needs. For example, create(1000, a banner
     * view) fails the cast to ADMobGenSplashView; the catch below turns that into null. A null ad
     * passes every cast and is handed to the loader constructor.
     */
    public static BaseAdHandler create(int adType, IADMobGenAd ad) {
        try {
            switch (adType) {
                case 1000:
                    return new SplashLoader((ADMobGenSplashView) ad);
                case 1001:
                    return new BannerAdHandler((ADMobGenBannerView) ad);
                case 1002:
                    return new InformationAdLoader((ADMobGenInformation) ad);
                case 1011:
                    return new RewardVodLoader((ADMobGenRewardVod) ad);
                case 1012:
                    return new DrawVodAdLoader((ADMobGenDrawVod) ad);
                case 1013:
                    return new AggregateRewardAdHandler((ADMobGenAggregateRewardAd) ad);
                case 1014:
                    return new FullScreenVodAdLoader((ADMobGenFullScreenVod) ad);
                case 2000:
                    return new NativeLoader((ADMobGenNative) ad);
                case 2001:
                    return new NativeUnifiedLoader((ADMobGenNativeUnified) ad);
                case 3000:
                    return new InterstitialLoader((ADMobGenInterstitial) ad);
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
