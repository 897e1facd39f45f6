/*
 * Loads an interstitial ad through an ad client that is created on first use, and releases it on
 * demand. loadAd checks its inputs, reads the interstitial entry for the ad's index, replaces the
 * held listener with a new InterstitialLoadListener and requests the "STARTUP" kind. destroyAd
 * releases the client and that listener and clears both fields.
 */
package cn.ixdania.admobgensdk.admob.interstitial;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.admob.loader.InterstitialLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitialAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

public class ADMobGenInterstitialAdControllerImp implements IADMobGenInterstitialAdController {

    public IAdmobileAdClient client;
    /**
     * Holds only the listener from the most recent loadAd, because each call replaces it.
     */
    public InterstitialLoadListener handler;

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration config, ADMobGenInterstitialAdListener listener) {
        if (ad == null || ad.isDestroy() || config == null) {
            return false;
        }

        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }
        IAdvertisingInfo advertisingInfo = config.getInterstitial(ad.getAdIndex());
        handler = new InterstitialLoadListener(listener);
        // The flag is true only when an interstitial entry exists and its reward is 1.
        client.loadAd(advertisingInfo != null && advertisingInfo.getReward() == 1, "STARTUP", handler);
        return true;
    }

    @Override
    public void destroyAd() {
        // Exceptions from either release are caught and printed, not rethrown.
        try {
            if (client != null) {
                client.release();
                client = null;
            }
            if (handler != null) {
                handler.release();
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
