/*
 * Bridges an ADMobGenNativeUnified's callbacks. Each callback does its reporting through
 * AdReporter and FrequencyCache, then goes to the unified ad's own listener while that ad exists
 * and is not destroyed. Ads from the first onADReceiv are stored in adStates, and exposure and
 * click reports are limited to one per stored ad. One SDK name takes a separate exposure path that
 * reports and records a show on every call without consulting adStates. The configuration is read
 * only for its SDK name and is not kept.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNativeUnified;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedAdAdapter extends ADMobGenNativeUnifiedListener {

    public final ADMobGenNativeUnified nativeAd;
    public String placementId;
    /**
     * Holds one state per delivered ad, keyed by the ad object. Ads not present here are still
     * forwarded but never reported, and clearAds empties the map.
     */
    public Map<IADMobGenNativeUnifiedAd, AdState> adStates = new HashMap<>();
    public String sdkName;
    public int adIndex;
    /**
     * Becomes true after the first onADReceiv whatever the list held, so later lists only reach
     * the listener.
     */
    public boolean adsReceived;
    public final FrequencyCache callback;

    private static class AdState {
        public boolean exposed;
        public boolean clicked;

        public AdState(boolean exposed, boolean clicked) {
            this.exposed = exposed;
            this.clicked = clicked;
        }
    }

    public NativeUnifiedAdAdapter(ADMobGenNativeUnified nativeAd, IADMobGenConfiguration configuration, FrequencyCache callback) {
        if (nativeAd != null) {
            adIndex = nativeAd.getAdIndex();
        }
        this.nativeAd = nativeAd;
        this.callback = callback;
        if (configuration != null) {
            sdkName = configuration.getSdkName();
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onADExposure(IADMobGenNativeUnifiedAd ad) {
        // this SDK reports every exposure, the others only the first one per ad
        if ("mobvsita".equals(sdkName)) {
            // The name match is exact and case-sensitive, so a differently cased name falls to the
            // per-ad branch. Here, three exposures of one ad give three display reports and three
            // recordShow calls.
            AdReporter.report(sdkName, placementId, "display", adIndex);
            if (callback != null) {
                callback.recordShow(sdkName);
            }
        } else {
            AdState state = adStates.get(ad);
            // For every other SDK, the exposed flag limits the display report and show count to
            // the first exposure of a registered ad.
            if (state != null && !state.exposed) {
                AdReporter.report(sdkName, placementId, "display", adIndex);
                state.exposed = true;
                if (callback != null) {
                    callback.recordShow(sdkName);
                }
            }
        }
        if (hasListener()) {
            nativeAd.getListener().onADExposure(ad);
        }
    }

    @Override
    public void onADClick(IADMobGenNativeUnifiedAd ad) {
        AdState state = adStates.get(ad);
        // Click reports are once per ad for every SDK, including the one whose exposures are all
        // reported.
        if (state != null && !state.clicked) {
            AdReporter.report(sdkName, placementId, "click", adIndex);
            state.clicked = true;
        }
        if (hasListener()) {
            nativeAd.getListener().onADClick(ad);
        }
    }

    @Override
    public void onADReceiv(List<IADMobGenNativeUnifiedAd> nativeADList) {
        if (!adsReceived) {
            if (nativeADList != null && nativeADList.size() > 0) {
                // Each element produces its own "success" report, so a list of two ads yields two
                // reports.
                for (int i = 0; i < nativeADList.size(); i++) {
                    IADMobGenNativeUnifiedAd ad = nativeADList.get(i);
                    adStates.put(ad, new AdState(false, false));
                    AdReporter.report(sdkName, placementId, "success", adIndex);
                }
            }
            adsReceived = true;
        }

        if (hasListener()) {
            nativeAd.getListener().onADReceiv(nativeADList);
        }
    }

    @Override
    public void onADFailed(String msg) {
        if (hasListener()) {
            nativeAd.getListener().onADFailed(msg);
        }
    }

    public void clearAds() {
        adStates.clear();
    }

    /**
     * Checks liveness first so getListener is never called on a null ad.
     */
    private boolean hasListener() {
        return isAlive() && nativeAd.getListener() != null;
    }

    private boolean isAlive() {
        return nativeAd != null && !nativeAd.isDestroy();
    }
}
