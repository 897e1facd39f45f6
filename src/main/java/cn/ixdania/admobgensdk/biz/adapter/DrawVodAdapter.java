/*
 * Relays draw video ad events to the publisher's listener and reports them. The first onADReceiv
 * list fills vodStates with a fresh VodState for each item. Later click and exposure callbacks use
 * that entry so that "click" and "display" are reported at most once per item, and an item's first
 * exposure also records a show in the FrequencyCache. Forwarding to ad.getListener() happens only
 * while the ad is present, not destroyed and has a listener, and it does not depend on reporting.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.drawvod.ADMobGenDrawVod;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawVodAdapter extends ADMobGenDrawVodListener {
    public ADMobGenDrawVod ad;
    public String sdkName;
    public int adIndex;
    public String posId;
    public boolean listReceived;
    /**
     * Keys are the items of the first received list; callbacks for items not in this map are
     * forwarded but never reported.
     */
    public Map<IADMobGenDrawVod,VodState> vodStates=new HashMap<>();
    public final FrequencyCache callback;

    public DrawVodAdapter(ADMobGenDrawVod ad, IADMobGenConfiguration configuration, FrequencyCache callback) {
        if (ad != null) {
            this.adIndex = ad.getAdIndex();
        }
        this.ad = ad;
        if (configuration != null) {
            this.sdkName = configuration.getSdkName();
        }
        this.callback = callback;
    }

    public boolean canNotify() {
        return isAdValid() && ad.getListener() != null;
    }

    public boolean isAdValid() {
        return ad != null && !ad.isDestroy();
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * After this, canNotify is false, so callbacks still report but no longer forward.
     */
    public void release() {
        this.ad = null;
    }

    @Override
    public void onADClick(IADMobGenDrawVod vod) {
        VodState state = vodStates.get(vod);
        // A vod with no state, or one already clicked, skips the report but is still forwarded
        // below.
        if (state!=null&&!state.clicked){
            AdReporter.reportEvent(sdkName,posId,
                    "click",adIndex);
            state.clicked = true;
        }

        if (canNotify()){
            ad.getListener().onADClick(vod);
        }

    }

    @Override
    public void onADExposure(IADMobGenDrawVod vod) {
         VodState state = vodStates.get(vod);
        if (state!=null&&!state.exposed){
            AdReporter.reportEvent(sdkName, posId,
                    "display", adIndex);
            state.exposed = true;
            if (callback!=null){
                callback.recordShow(sdkName);
            }
        }
        if (canNotify()){
            ad.getListener().onADExposure(vod);
        }
    }

    @Override
    public void onADFailed(String errMsg) {
        if (canNotify()){
            ad.getListener().onADFailed(errMsg);
        }

    }

    @Override
    public void onADReceiv(List<IADMobGenDrawVod> views) {
       // Only the first call fills states; a null or empty first list still sets listReceived, so
       // later lists are forwarded without being tracked.
       if (!listReceived){
           if (views != null && views.size() > 0) {
               for (int i = 0; i < views.size(); i++) {
                   IADMobGenDrawVod bean = views.get(i);
                   vodStates.put(bean,new VodState(false,false));
                   // One "success" report per list entry, so a list of three items sends three
                   // reports.
                   AdReporter.reportEvent(sdkName, posId, "success", adIndex);
               }
           }
          listReceived = true;
       }
        if (canNotify()){
            ad.getListener().onADReceiv(views);
        }

    }



    /**
     * Per-item flags that make the click and display reports fire only once each.
     */
    private static class VodState{
        public boolean exposed;
        public boolean clicked;

        public VodState(boolean exposed, boolean clicked) {
            this.exposed = exposed;
            this.clicked = clicked;
        }
    }
}
