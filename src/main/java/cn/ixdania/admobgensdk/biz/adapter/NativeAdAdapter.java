/*
 * Wraps an ADMobGenNative's listener. Each callback first does its one-time reporting through
 * AdReporter and FrequencyCache. It then forwards the callback to the native ad's own listener if
 * that ad is still alive. onADReceiv registers the delivered ads in adStates, and onADExposure and
 * onADClick report only for ads found there, each at most once per ad. Call setPlacementId before
 * callbacks arrive, because every report reads adStrType at that moment.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends ADMobGenNativeListener {
    public final ADMobGenNative nativeAd;
    public final IADMobGenConfiguration configuration;
    public String sdkName;
    public String adStrType;
    public int adIndex;
    /**
     * Keyed by the ad objects themselves, so lookup relies on their equals and hashCode. An ad
     * missing from this map is still forwarded to the listener but is never reported.
     */
    public Map<IADMobGenNativeAd, AdState> adStates = new HashMap<>();
    /**
     * Latches after the first onADReceiv, so a later list is forwarded but neither registered nor
     * reported. clearAds does not reset it.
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

    public NativeAdAdapter(ADMobGenNative nativeAd, IADMobGenConfiguration configuration, FrequencyCache callback) {
        if (nativeAd != null) {
            adIndex = nativeAd.getAdIndex();
        }
        this.nativeAd = nativeAd;
        this.configuration = configuration;
        this.callback = callback;
        if (configuration != null) {
            sdkName = configuration.getSdkName();
        }
    }

    public void setPlacementId(String placementId) {
        adStrType = placementId;
    }

    @Override
    public void onADExposure(IADMobGenNativeAd ad) {
        AdState state = adStates.get(ad);
        // The exposed flag makes the display report and recordShow happen once per ad, even when
        // the SDK fires exposure repeatedly.
        if (state != null && !state.exposed) {
            AdReporter.report(sdkName, adStrType, "display", adIndex);
            state.exposed = true;
            if (callback != null) {
                callback.recordShow(sdkName);
            }
        }
        if (hasListener()) {
            nativeAd.getListener().onADExposure(ad);
        }
    }

    @Override
    public void onADClick(IADMobGenNativeAd ad) {
        AdState state = adStates.get(ad);
        if (state != null && !state.clicked) {
            AdReporter.report(sdkName, adStrType, "click", adIndex);
            state.clicked = true;
        }
        if (hasListener()) {
            nativeAd.getListener().onADClick(ad);
        }
    }

    @Override
    public void onADReceiv(List<IADMobGenNativeAd> nativeADList) {
        if (!adsReceived) {
            if (nativeADList != null && nativeADList.size() > 0) {
                // Each list element sends its own "success" report: a list of three ads sends
                // three reports, and an ad listed twice is reported twice but keeps a single fresh
                // state.
                for (int i = 0; i < nativeADList.size(); i++) {
                    IADMobGenNativeAd ad = nativeADList.get(i);
                    adStates.put(ad, new AdState(false, false));
                    AdReporter.report(sdkName, adStrType, "success", adIndex);
                }
            }
            // Set even for a null or empty list, so an empty first delivery blocks registration of
            // any later list.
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

    /**
     * After this, exposures and clicks for earlier ads go unreported. Because adsReceived stays
     * true, no new ads are registered either.
     */
    public void clearAds() {
        adStates.clear();
    }

    private boolean isAlive() {
        return nativeAd != null && !nativeAd.isDestroy();
    }

    /**
     * False once the native ad is null or destroyed, which keeps callbacks from reaching a
     * released ad's listener.
     */
    private boolean hasListener() {
        return isAlive() && nativeAd.getListener() != null;
    }
}
