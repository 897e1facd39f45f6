/*
 * Loads unified native ads for an ad object through one ad client, created on first use, and keeps
 * each loader so they can be freed together. Every loadAd builds a NativeUnifiedAdLoader that also
 * holds the ad itself, starts it with the native entry's reward value and appends it. destroyAd
 * releases the client, then each loader, and then drops the list.
 */
package cn.ixdania.admobgensdk.admob.nativead;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.admob.nativead2.NativeUnifiedAdLoader;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

import java.util.ArrayList;

public class ADMobGenNativeUnifiedAdControllerImp implements IADMobGenNativeUnifiedAdController {

    public IAdmobileAdClient client;
    /**
     * Becomes null after destroyAd, so the add in loadAd is guarded.
     */
    public ArrayList<NativeUnifiedAdLoader> handlers = new ArrayList<>();

    @Override
    public boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration config, ADMobGenNativeUnifiedListener callBack) {
        if (ad == null || ad.isDestroy() || config == null || callBack == null) {
            return false;
        }

        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        NativeUnifiedAdLoader handle = new NativeUnifiedAdLoader(ad, ad.getExposureDelay(), count, client, callBack);
        int adType = ad.getInformationOrNativeType();
        IAdvertisingInfo advertisingInfo = config.getNative(ad.getAdIndex(), adType);
        // With no native entry for this index and type, the reward passed is 0 and the load still
        // goes ahead.
        handle.loadAds(advertisingInfo == null ? 0 : advertisingInfo.getReward());
        if (handlers != null) {
            handlers.add(handle);
        }
        return true;
    }

    @Override
    public void resume() {
    }

    /**
     * 执行释放操作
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
}
