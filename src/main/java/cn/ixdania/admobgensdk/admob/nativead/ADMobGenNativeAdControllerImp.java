/*
 * Loads a batch of native ads for an ad object through one ad client, created on first use, and
 * tracks every loader it starts. loadAd builds a NativeAdLoader from the ad's exposure delay, the
 * requested count and the shared client, starts it with the native entry's reward value and keeps
 * it. destroyAd releases the client, each kept loader and the list.
 */
package cn.ixdania.admobgensdk.admob.nativead;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.admob.nativead2.NativeAdLoader;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

import java.util.ArrayList;
import java.util.List;

public class ADMobGenNativeAdControllerImp implements IADMobGenNativeAdController {

    public IAdmobileAdClient client;
    public List<NativeAdLoader> handlers = new ArrayList<>();

    /**
     * release
     */
    @Override
    public void destroyAd() {
        try {
            if (client != null) {
                client.release();
                client = null;

            }
            if (handlers != null) {
                for (int i = 0; i < handlers.size(); i++) {
                    handlers.get(i).release();
                }
                handlers.clear();
                handlers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration config, ADMobGenNativeListener callBack) {
        if (ad == null || ad.isDestroy() || config == null || callBack == null) {
            return false;
        }
        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        // No request params are passed here, and the loader gets the ad's own exposure delay.
        NativeAdLoader handle = new NativeAdLoader(ad.getExposureDelay(), count, null, client, callBack);
        int adType = ad.getInformationOrNativeType();
        IAdvertisingInfo advertisingInfo = config.getNative(ad.getAdIndex(), adType);
        // If there is no native entry for this index and type, the load still goes ahead with
        // reward 0 instead of returning false.
        handle.loadAds(advertisingInfo == null ? 0 : advertisingInfo.getReward());
        // The list is null after destroyAd, so this check keeps the add from failing.
        if (handlers != null) {
            handlers.add(handle);
        }
        return true;
    }
}
