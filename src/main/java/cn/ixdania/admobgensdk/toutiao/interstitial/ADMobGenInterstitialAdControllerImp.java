/*
 * Loads one interstitial express ad through the com.bytedance openadsdk library for an
 * IADMobGenAd. loadAd reads the slot id from the configuration and builds an AdSlot. It gets a
 * TTAdNative, which getAdNative creates once and caches, and passes a
 * ToutiaoInterstitialAdListener wrapping the caller's listener to loadInteractionExpressAd.
 * destroyAd drops the cached TTAdNative and releases the current listener, so a later loadAd
 * builds fresh ones.
 */
package cn.ixdania.admobgensdk.toutiao.interstitial;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitialAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.ToutiaoInterstitialAdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

public class ADMobGenInterstitialAdControllerImp implements IADMobGenInterstitialAdController {

    public TTAdNative adNative;
    public ToutiaoInterstitialAdListener interstitialAdListener;

    /**
     * Creates the TTAdNative lazily with the activity of the first ad that asks; later calls reuse
     * it whatever ad they pass. Returns null while SdkInitImp has no manager, which makes loadAd
     * return false.
     */
    private TTAdNative getAdNative(IADMobGenAd ad) {
        if (adNative == null) {
            TTAdManager adManager = SdkInitImp.getAdManager();
            if (adManager != null) {
                adNative = adManager.createAdNative(ad.getActivity());
            }
        }
        return adNative;
    }

    @Override
    public void destroyAd() {
        try {
            this.adNative = null;
            if (interstitialAdListener != null) {
                interstitialAdListener.release();
                interstitialAdListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenInterstitialAdListener listener) {
        // A destroyed ad or a missing configuration is refused before any slot id is read or any
        // request is made.
        if(ad == null || ad.isDestroy() || configuration == null) return false;
        String interstitialId = configuration.getInterstitialId(ad.getAdIndex());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(interstitialId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(340,0)
                .setImageAcceptedSize(640, 320)
                .build();

        TTAdNative ttAdNative = getAdNative(ad);
        if (ttAdNative == null) return false;
        interstitialAdListener = new ToutiaoInterstitialAdListener(listener);
        ttAdNative.loadInteractionExpressAd(adSlot, interstitialAdListener);
        return true;
    }
}
