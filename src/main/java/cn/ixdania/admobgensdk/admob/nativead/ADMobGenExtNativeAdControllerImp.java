/*
 * Loads native or banner-style ads described by a NativeExtRequestParams object, using one ad
 * client, created on first use, for every request. loadAd maps the request's ad type to a
 * configuration entry and builds a NativeAdLoader around the shared client and the caller's
 * listener. It starts the loader with the entry's reward value and keeps it. destroyAd releases
 * the client, then every kept loader, and then drops the list.
 */
package cn.ixdania.admobgensdk.admob.nativead;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenExtNativeListener;
import cn.ixdania.admobgensdk.admob.nativead2.NativeAdLoader;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenExtNativeAdController;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;

import java.util.ArrayList;
import java.util.List;

public class ADMobGenExtNativeAdControllerImp implements IADMobGenExtNativeAdController {

    public IAdmobileAdClient client;
    /**
     * Null once destroyAd has run; loadAd still starts loaders after that but no longer keeps
     * them.
     */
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
    public boolean loadAd(NativeExtRequestParams params, IADMobGenConfiguration config, ADMobGenExtNativeListener callBack) {
        if (config == null || callBack == null || params == null) {
            return false;
        }
        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }
        if (client == null) {
            client = AdClientFactory.getInstance().createClient();
        }

        IAdvertisingInfo advertisingInfo = null;
        // Only types 2000 and 1001 are served. Type 2000 reads the native entry at type 0 and 1001
        // reads the banner entry; any other type leaves the entry null.
        if (2000 == params.getAdType()) {
            //获取综合广告信息
            advertisingInfo = config.getNative(params.getIndex(), 0);
        } else if (1001 == params.getAdType()) {
            //获取横幅信息
            advertisingInfo = config.getBanner(params.getIndex());
        }
        // Returning false here comes after the client may already have been created, and that
        // client stays held until destroyAd.
        if (advertisingInfo == null) {
            return false;
        }
        // The exposure delay is fixed at 0, and the count and the params themselves come from the
        // request object.
        NativeAdLoader handle = new NativeAdLoader(0L, params.getCount(), params, client, callBack);
        handle.loadAds(advertisingInfo.getReward());
        if (handlers != null) {
            handlers.add(handle);
        }
        return true;
    }
}
