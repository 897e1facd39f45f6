/*
 * Base for adapters that sit between an ad object of type T and that ad's own listener. It copies
 * adIndex and sdkName at construction, so subclasses can still report after release clears ad and
 * configuration. Each default callback forwards only when isListenerReady holds, so events that
 * arrive after release or after the ad is destroyed are dropped.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

public abstract  class BaseAdAdapter<T extends IADMobGenAd>
        implements ADMobGenAdListener {
    public String posId;
    public T ad;
    public String sdkName;
    public int adIndex;
    public IADMobGenConfiguration configuration;

    public BaseAdAdapter(T ad,IADMobGenConfiguration configuration) {
        // A null ad leaves adIndex at 0, and a null configuration leaves sdkName null.
        if (ad!=null){
            this.adIndex = ad.getAdIndex();
        }
         this.ad = ad;
         this.configuration = configuration;
        if (configuration != null) {
            this.sdkName = configuration.getSdkName();
        }
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    /**
     * False after release or once the ad reports that it is destroyed; subclasses gate forwarding
     * and view work on it.
     */
    public boolean canNotify() {
        return ad != null && !ad.isDestroy();
    }

    /**
     * Only the ad and configuration are dropped; posId, sdkName and adIndex stay for reporting.
     */
    public void release() {
        this.ad = null;
        this.configuration = null;
    }

    @Override
    public void onADClick() {
          if (isListenerReady()) ad.getListener().onADClick();
    }

    @Override
    public void onADFailed(String errMeg) {
         if (isListenerReady()) ad.getListener().onADFailed(errMeg);
    }

    @Override
    public void onADReceiv() {
         if (isListenerReady()) ad.getListener().onADReceiv();
    }

    @Override
    public void onAdClose() {
        if (isListenerReady()) ad.getListener().onAdClose();

    }

    public boolean isListenerReady(){
       return this.canNotify()&&ad.getListener()!=null;
    }
}
