/*
 * Requests adCount native ads, one loadAd call each, with this object as the callback, and counts
 * every success or failure until all have answered. Each ad that loads is wrapped in a JsNativeAd.
 * After the last answer, the listener gets the whole list, or a failure if none loaded. Extended
 * listeners also receive the request params. release drops the client and listener and clears the
 * list.
 */
package cn.ixdania.admobgensdk.admob.nativead2;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenExtNativeListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.admob.fullscreen.JsNativeAd;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告加载
 */
public class NativeAdLoader implements AdLoadListener {
    public final long requestId;
    public final int adCount;
    /**
     * Counts answers of both kinds. Reaching adCount triggers the report.
     */
    public int loadedCount = 0;
    public final NativeExtRequestParams requestParams;
    public List<IADMobGenNativeAd> ads = new ArrayList<>();
    public ADMobGenNativeListener listener;
    public IAdmobileAdClient adClient;

    public NativeAdLoader(long requestID, int adCount, NativeExtRequestParams requestParams, IAdmobileAdClient adClient, ADMobGenNativeListener listener) {
        super();
        this.requestId = requestID;
        this.adCount = adCount;
        this.requestParams = requestParams;
        this.adClient = adClient;
        this.listener = listener;
    }

    public void loadAds(int maxkLoadedCount) {
        // Zero or negative counts, or a missing client, fail at once without any request.
        if (adCount <= 0 || null == adClient) {
            notifyFailed("获取第三方平台广告时出现异常");
            return;
        }
        // Only ad type 1001 maps to BANNER. 2000, any other value and null params all stay
        // INFORMATION.
        String adType = "INFORMATION";
        if (requestParams != null) {
            if (2000 != requestParams.getAdType()) {
                if (1001 == requestParams.getAdType()) {
                    adType = "BANNER";
                }
            }
        }
        for (int i = 0; i < adCount; ++i) {
            // The flag is true only when maxkLoadedCount is exactly 1. For example, 3 passes
            // false.
            adClient.loadAd(maxkLoadedCount == 1, adType, this);
        }
    }

    @Override
    public void onFailed(String msg) {
        // The failure message is not kept, but the answer is still counted so the batch can
        // complete.
        addAd(null);
    }

    @Override
    public void onSuccess(IAdmNativeAd ad) {
        addAd(ad);
    }

    private void addAd(IAdmNativeAd ad) {
        if (null != ad && null != ads) {
            ads.add(new JsNativeAd(requestId,ad, requestParams, listener));
        }
        loadedCount++;
        // For example, with adCount 3, two successes and one failure, the third answer delivers a
        // list of two ads.
        if (loadedCount >= adCount && null != listener) {
            if (null != ads && ads.size() > 0) {
                if (listener instanceof ADMobGenExtNativeListener) {
                    ((ADMobGenExtNativeListener) listener).onADReceive(requestParams, ads);
                } else {
                    listener.onADReceiv(ads);
                }
            } else {
                // Reached when every request failed or returned null.
                notifyFailed("广告数据为空");
            }
        }
    }

    private void notifyFailed(String errMsg) {
        if (null != listener) {
            if (listener instanceof ADMobGenExtNativeListener) {
                ((ADMobGenExtNativeListener) listener).onADFailed(requestParams, errMsg);
            } else {
                listener.onADFailed(errMsg);
            }
        }
    }

    public void release(){
        adClient = null;
        //回调置空
        listener = null;
        // ads is the same list object handed to the listener in addAd. After release, late answers
        // are still counted but never reported.
        ads.clear();
    }

}
