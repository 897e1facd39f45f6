/*
 * Requests feed-style native ads for an IADMobGenAd through the openadsdk library. loadAd picks
 * the slot id from the configuration using the ad index and its information-or-native type, and
 * sizes the requested image. It then calls loadFeedAd with a new ToutiaoNativeAdListener around
 * the caller's listener. Each such listener is kept in nativeAdListeners so that destroyAd can
 * release them all; destroyAd also drops the cached TTAdNative.
 */
package cn.ixdania.admobgensdk.toutiao.nativead;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.ToutiaoNativeAdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;
import java.util.List;

public class ADMobGenNativeAdControllerImp implements IADMobGenNativeAdController {

    public TTAdNative adNative;
    /**
     * Holds the listeners handed out by loadAd until destroyAd releases them; destroyAd then sets
     * the list to null.
     */
    public List<ToutiaoNativeAdListener> nativeAdListeners = new ArrayList<>();

    private TTAdNative getAdNative(IADMobGenAd ad) {
        if (adNative == null) {
            TTAdManager adManager = SdkInitImp.getAdManager();
            if (adManager != null)
                adNative = adManager.createAdNative(ad.getActivity());
        }
        return adNative;
    }

    @Override
    public void destroyAd() {
        try {
            this.adNative = null;
            if(nativeAdListeners != null) {
                for (int i = 0; i < nativeAdListeners.size(); i++) {
                    nativeAdListeners.get(i).release();
                }
                nativeAdListeners.clear();
                nativeAdListeners = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadAd(int loadCount, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenNativeListener listener) {
        if(ad == null || ad.isDestroy() || configuration == null) return false;
        String nativeId = configuration.getNativeId(ad.getAdIndex(), ad.getInformationOrNativeType());
        // Default image size, replaced only when the ad is an ADMobGenNative with both dimensions
        // positive; for example 720 by 0 keeps 699 by 388, while 720 by 400 is used as given.
        int imageWidth = 699;
        int imageHeight = 388;
        if(ad instanceof ADMobGenNative) {
            ADMobGenNative mgNative = (ADMobGenNative) ad;
            if(mgNative.getAdImageWidth() > 0 && mgNative.getAdImageHeight() > 0) {
                imageWidth = mgNative.getAdImageWidth();
                imageHeight = mgNative.getAdImageHeight();
            }
        }
        // The ad count is at least one: a loadCount of 0 or -3 asks for 1 ad, a loadCount of 5
        // asks for 5.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(nativeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(Math.max(1, loadCount))
                .build();

        TTAdNative ttAdNative = getAdNative(ad);
        if (ttAdNative == null) return false;

        ToutiaoNativeAdListener adListener = new ToutiaoNativeAdListener(listener);
        ttAdNative.loadFeedAd(adSlot, adListener);
        // The null check is needed because destroyAd nulls the list; the load is still issued, but
        // its listener is then not recorded.
        if (nativeAdListeners != null) nativeAdListeners.add(adListener);

        return true;
    }
}
