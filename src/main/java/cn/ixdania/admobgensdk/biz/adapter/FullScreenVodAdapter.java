/*
 * Wraps a full-screen video ad's callbacks. Every event is forwarded to ad.getListener() while the
 * ad is present, not destroyed and has a listener. Receive, exposure and click are also reported
 * to AdReporter, each at most once for the adapter's lifetime, because the flags are never
 * cleared. The first exposure also records a show in the FrequencyCache. Reporting does not check
 * the ad, so it continues after release.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.fullscreenvod.ADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.fullscreenvod.IADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

public class FullScreenVodAdapter extends SimpleADMobGenFullScreenVodAdListener {
    public ADMobGenFullScreenVod ad;
    public int adIndex;
    public String posId;
    public String sdkName;
    public boolean exposureReported;
    public final FrequencyCache callback;
    public boolean clickReported;
    public boolean receiveReported;

    public FullScreenVodAdapter(ADMobGenFullScreenVod vod, IADMobGenConfiguration configuration,FrequencyCache callback) {
        // A null vod leaves adIndex at 0.
        if (vod!=null)
            adIndex = vod.getAdIndex();
         ad = vod;
        this.callback=callback;
        if (configuration != null) {
            this.sdkName = configuration.getSdkName();
        }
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
    public void onADClick(IADMobGenFullScreenVod vod) {
        // The listener is called before the report here, while onADReceive reports first and then
        // forwards.
        if (canNotify()){
            ad.getListener().onADClick(vod);
        }
        if (!clickReported){
            AdReporter.reportEvent(sdkName, posId, "click",adIndex);
        }
        clickReported= true;
    }

    @Override
    public void onADClose(IADMobGenFullScreenVod vod) {
        if (canNotify()){
            ad.getListener().onADClose(vod);
        }

    }

    @Override
    public void onADExposure(IADMobGenFullScreenVod vod) {
        if (canNotify()){
            ad.getListener().onADExposure(vod);
        }
        if (!exposureReported){
            AdReporter.reportEvent(sdkName, posId,
                    "display", adIndex);
            // The show is recorded only together with the first display report.
            exposureReported=true;
            if (callback!=null)
                callback.recordShow(sdkName);
        }

    }

    @Override
    public void onADFailed(String errMsg) {
        if (canNotify()){
            ad.getListener().onADFailed(errMsg);
        }
    }

    @Override
    public void onADReceive(IADMobGenFullScreenVod vod) {
        // Without braces, the check guards only the report call; the flag is set again on every
        // call.
        if (!receiveReported)
        AdReporter.reportEvent(sdkName, posId,
                "success", adIndex);
        receiveReported=true;
        if (canNotify()){
            ad.getListener().onADReceive(vod);
        }

    }

    @Override
    public void onSkipVideo(IADMobGenFullScreenVod vod) {
        if (canNotify()){
            ad.getListener().onSkipVideo(vod);
        }

    }

    @Override
    public void onVideoCached(IADMobGenFullScreenVod vod) {
        if (canNotify()){
            ad.getListener().onVideoCached(vod);
        }

    }

    @Override
    public void onVideoComplete(IADMobGenFullScreenVod vod) {
        if (canNotify()){
            ad.getListener().onVideoComplete(vod);
        }

    }

    /**
     * Drops the ad so later callbacks stop forwarding; sdkName, posId and adIndex are kept for
     * reporting.
     */
    public void release() {
        ad=null;
    }
}
