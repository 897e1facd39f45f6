/*
 * Requests unified native ads through the openadsdk feed-ad call. The image size is fixed at 699
 * by 388, and the slot id is chosen by ad index alone. Each load wraps the caller's listener in a
 * new ToutiaoNativeUnifiedAdListener and stores it, so destroyAd can release each one and drop the
 * cached TTAdNative. resume does nothing here.
 */
package cn.ixdania.admobgensdk.toutiao.nativead;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.ToutiaoNativeUnifiedAdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;
import java.util.List;

public class ADMobGenNativeUnifiedAdControllerImp implements IADMobGenNativeUnifiedAdController {

    public TTAdNative adNative;
    public List<ToutiaoNativeUnifiedAdListener> nativeUnifiedAdListeners = new ArrayList<>();

    /**
     * Built once from the manager returned by SdkInitImp, using the first requesting ad's
     * activity; it is null when no manager exists, which makes loadAd return false.
     */
    private TTAdNative getAdNative(IADMobGenAd ad) {
        if (adNative == null) {
            TTAdManager adManager = SdkInitImp.getAdManager();
            if (adManager != null)
                adNative = adManager.createAdNative(ad.getActivity());
        }
        return adNative;
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroyAd() {
        try {
            this.adNative = null;
            if( nativeUnifiedAdListeners != null ) {
                for (int i = 0; i < nativeUnifiedAdListeners.size(); i++) {
                    nativeUnifiedAdListeners.get(i).release();
                }
                nativeUnifiedAdListeners.clear();
                nativeUnifiedAdListeners = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadAd(int loadCount, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenNativeUnifiedListener listener) {
        // Here a null listener also makes the load fail, returning false before any slot is built.
        if(ad == null || ad.isDestroy() || configuration == null || listener == null) return false;
        String nativeUnifiedId = configuration.getNativeUnifiedId(ad.getAdIndex());
        // The requested count is clamped to at least one, so a loadCount of 0 becomes 1 while 3
        // stays 3.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(nativeUnifiedId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(699,388)
                .setAdCount(Math.max(1, loadCount))
                .build();
        TTAdNative ttAdNative = getAdNative(ad);
        if (ttAdNative == null) return false;
        ToutiaoNativeUnifiedAdListener adListener = new ToutiaoNativeUnifiedAdListener(listener);
        ttAdNative.loadFeedAd(adSlot, adListener);
        if (nativeUnifiedAdListeners != null) nativeUnifiedAdListeners.add(adListener);
        return true;
    }
}
