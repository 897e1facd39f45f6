/*
 * Loads information-stream ads through one ad client that is created on first use, and keeps every
 * listener it hands out so destroyAd can release them together. Each loadAd call builds a new
 * InformationLoadListener, starts a request on the shared client and appends the listener to the
 * list. destroyAd releases the client, then each stored listener, and then drops the list.
 */
package cn.ixdania.admobgensdk.admob.information;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.admob.loader.InformationLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

import java.util.ArrayList;
import java.util.List;

public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {

    public IAdmobileAdClient client;
    /**
     * Becomes null after destroyAd has run, which is why loadAd checks it before adding.
     */
    public List<InformationLoadListener> handlers = new ArrayList<>();

    /**
     * release
     */
    @Override
    public void destroyAd() {
        // Exceptions thrown while releasing are caught and printed, so the client and the list may
        // be left partly torn down.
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
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration config, IADMobGenInformationAdCallBack callBack) {
        if (ad == null || ad.isDestroy() || config == null || callBack == null) {
            return false;
        }

        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        int adType = ad.getInformationOrNativeType();
        // Types 0, 1 and 6 mark the listener as video; any other type, for example 3, gives false.
        boolean isInformationVideo = adType == 0 ||
                adType == 1 ||
                adType == 6;


        IAdvertisingInfo advertisingInfo = config.getNative(ad.getAdIndex(), adType);
        InformationLoadListener handler = new InformationLoadListener(isInformationVideo, callBack);
        // The flag is true only when a native entry exists for this index and type and its reward
        // is 1.
        client.loadAd(advertisingInfo != null && advertisingInfo.getReward() == 1,
                "INFORMATION", handler);

        if (handlers != null) {
            handlers.add(handler);
        }
        return true;
    }
}
