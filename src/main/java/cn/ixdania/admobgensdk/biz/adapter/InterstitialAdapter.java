/*
 * Relays interstitial ad events to ad.getListener() while the ad is present, not destroyed and has
 * a listener. Receive, exposure and click are also reported to AdReporter under sdkName, posId and
 * adIndex. Each report is sent at most once per adapter, and the first exposure also records a
 * show in the FrequencyCache. Reporting does not check the ad's state, so it continues after
 * release.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.interstitial.ADMobGenInterstitial;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

public class InterstitialAdapter extends ADMobGenInterstitialAdListener{
    public ADMobGenInterstitial ad;
    public String sdkName;
    public int adIndex;
    public String posId;
    /**
     * Flags for the three once-only reports; each is set just before its report and never cleared.
     */
    public boolean receiveReported;
    public boolean exposureReported;
    public boolean clickReported;
    public final FrequencyCache callback;

    public InterstitialAdapter(ADMobGenInterstitial interstitial, IADMobGenConfiguration configuration, FrequencyCache callback) {
        // A null interstitial leaves adIndex at 0, and a null configuration leaves sdkName null.
        if (interstitial!=null){
            this.adIndex = interstitial.getAdIndex();
        }
        this.ad = interstitial;
        if (configuration != null) {
            this.sdkName = configuration.getSdkName();
        }
        this.callback=callback;
    }



    private boolean canNotify() {
        return isAdValid() && ad.getListener() != null;
    }

    private boolean isAdValid() {
        return ad != null && !ad.isDestroy();
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    @Override
    public void onADClick(IADMobGenInterstitial interstitial) {
        // Forwarding comes first here; the click report does not depend on the listener being
        // ready.
        if (canNotify()){
            ad.getListener().onADClick(interstitial);
        }
        if (!clickReported){
            clickReported= true;
            AdReporter.reportEvent(sdkName, posId,
                    "click", adIndex);
        }

    }

    @Override
    public void onADClose(IADMobGenInterstitial interstitial) {
        if (canNotify()){
            ad.getListener().onADClose(interstitial);
        }

    }

    @Override
    public void onADExposure(IADMobGenInterstitial interstitial) {
        if (canNotify()){
            ad.getListener().onADExposure(interstitial);
        }
        if (!exposureReported){
            exposureReported= true;
            AdReporter.reportEvent(sdkName, posId,
                    "display", adIndex);
            if (callback!=null){
                callback.recordShow(sdkName);
            }
        }

    }

    @Override
    public void onADFailed(String errMsg) {
        if (canNotify()){
            ad.getListener().onADFailed(errMsg);
        }
    }

    @Override
    public void onADReceive(IADMobGenInterstitial interstitial) {
        // Unlike click and exposure, the success report is sent before the listener is told.
        if (!receiveReported){
            receiveReported= true;
            AdReporter.reportEvent(sdkName, posId, "success", adIndex);
        }

        if (canNotify()){
            ad.getListener().onADReceive(interstitial);
        }

    }

    /**
     * Drops the ad so later callbacks stop forwarding; the report fields are kept.
     */
    public void release() {
        ad = null;

    }
}
