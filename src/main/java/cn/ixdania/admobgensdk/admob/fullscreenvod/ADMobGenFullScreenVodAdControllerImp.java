/*
 * Loads a full-screen video ad through an ad client that is created on first use, and tears it
 * down again on request. loadAd checks its inputs, reads the reward-video entry for the ad's
 * index, wraps the caller's listener in a new FullScreenVodLoadListener and starts the request
 * with it. destroyAd releases the client and the latest listener and clears both fields.
 */
package cn.ixdania.admobgensdk.admob.fullscreenvod;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.admob.loader.FullScreenVodLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenFullScreenVodAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

public class ADMobGenFullScreenVodAdControllerImp implements IADMobGenFullScreenVodAdController {
    public IAdmobileAdClient client;
    public FullScreenVodLoadListener handler;

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration config, SimpleADMobGenFullScreenVodAdListener listener) {
        // A missing or destroyed ad, or a missing configuration, returns false before any client
        // is made; the listener is not checked.
        if (ad == null || ad.isDestroy() || config == null) {
            return false;
        }

        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        IAdvertisingInfo advertisingInfo = config.getRewardVod(ad.getAdIndex());

        handler = new FullScreenVodLoadListener(listener);

        // The first flag is true only when a reward-video entry exists and its reward is 1, so a
        // null entry gives false rather than failing.
        client.loadAd(advertisingInfo != null && advertisingInfo.getReward() == 1,
                "FULL_SCREEN_VIDEO", handler);
        return true;
    }

    @Override
    public void destroyAd() {
        if (client != null) {
            client.release();
            client = null;
        }
        if (handler != null) {
            handler.release();
            handler = null;
        }
    }
}
