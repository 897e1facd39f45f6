/*
 * Loads an aggregate reward ad through an ad client created on first use, and picks the request
 * kind from the configuration entry's mix type. loadAd checks its inputs, reads the
 * aggregate-reward entry for the ad's index and takes the button text when the ad is an
 * ADMobGenAggregateRewardAd. It then builds an AggregateRewardLoadListener from all of these and
 * starts the request. destroyAd releases the client and the latest listener.
 */
package cn.ixdania.admobgensdk.admob.reward;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.admob.loader.AggregateRewardLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardClient;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

public class ADMobGenAggregateRewardAdControllerImp implements IADMobGenAggregateRewardAdController {
    public IAdmobileAdClient client;
    public AggregateRewardLoadListener handler;

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration config, String platformId,
                          IADMobGenAggregateRewardClient aggregateRewardClient, IADMobGenAggregateRewardAdCallBack callBack) {
        if (ad == null || ad.isDestroy() || config == null || aggregateRewardClient == null || callBack == null) {
            return false;
        }

        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        IAdvertisingInfo advertisingInfo = config.getAggregateReward(ad.getAdIndex());
        // No entry means no request, but the client created just above stays held until destroyAd.
        if (advertisingInfo == null) {
            return false;
        }
        String rewardButtonWord = null;
        // Any other kind of IADMobGenAd leaves the button text null.
        if (ad instanceof ADMobGenAggregateRewardAd) {
            rewardButtonWord = ((ADMobGenAggregateRewardAd) ad).getRewardButtonWord();
        }
        boolean isStartup = false;
        String mixtype = advertisingInfo.getMixtype();
        // Only the exact lowercase string "startup" sets the flag; null or any other value, such
        // as "Startup", gives false.
        if ("startup".equals(mixtype)) {
            isStartup = true;
        }
        handler = new AggregateRewardLoadListener(isStartup, platformId, rewardButtonWord, ad, aggregateRewardClient, callBack);
        // A startup mix type requests the "STARTUP" kind and anything else requests "INFORMATION";
        // the first flag is true only for reward 1.
        client.loadAd(advertisingInfo.getReward() == 1, isStartup ? "STARTUP" : "INFORMATION", handler);
        return true;
    }

    /**
     * 释放资源
     */
    @Override
    public void destroyAd() {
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
