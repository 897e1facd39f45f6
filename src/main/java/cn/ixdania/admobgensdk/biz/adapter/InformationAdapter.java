/*
 * Connects a feed-style information ad to a holder view and to the publisher's listener. The
 * constructor builds an InformationAdHolder from the ad's activity as adView, and onADReceiv binds
 * the received view into it, optionally with a close tap handler that runs onADClose. Listener
 * calls happen only when the ad and its listener are present, the ad is not destroyed, and adView
 * exists and is not destroyed. "success", "click" and "display" are each reported once per
 * adapter, and the first display also records a show in the FrequencyCache. release destroys and
 * drops the holder.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import android.view.View;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.biz.information.InformationAdHolder;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

public class InformationAdapter implements IADMobGenInformationAdCallBack{

    public ADMobGenInformation ad;
    public IADMobGenInformation adView;
    public String sdkName;
    public IADMobGenConfiguration configuration;
    public boolean successReported;
    public int adIndex;
    public InformationAdStyle informationStyle;
    public boolean showClose;
    public boolean clickReported;
    public boolean exposureReported;
    public String posId;
    public final FrequencyCache callback;

    /**
     * With a null ad nothing is copied and adView stays null, so canNotify is false and callbacks
     * only report.
     */
    public InformationAdapter(ADMobGenInformation ad, IADMobGenConfiguration configuration,FrequencyCache callback){
        if (ad!=null){
            this.adIndex=ad.getAdIndex();
            informationStyle=ad.getInformationAdStyle();
            showClose=ad.isShowClose();
            this.ad=ad;
            this.adView=new InformationAdHolder(ad.getActivity());
        }
        if (configuration!=null){
            this.sdkName = configuration.getSdkName();
        }
        this.configuration = configuration;
        this.callback=callback;
    }

    /**
     * Decides whether the adapter withholds its own close handler: for "toutiao" it is true once
     * the express param is set, for "gdt" it is true, and for any other name or a null ad it is
     * false.
     */
    private boolean isNativeParamReady() {
        if (ad != null) {
            if ("toutiao".equals(sdkName)) {
                return ad.getTtNativeExpressParam() != null;
            }else if ("gdt".equals(sdkName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other adapters, this also requires a holder view that has not been destroyed.
     */
    private boolean canNotify() {
        return this.isAdValid()&&ad.getListener()!=null
                &&adView!=null&&!adView.isDestroy();
    }

    private boolean isAdValid() {
        return ad != null && !ad.isDestroy();
    }

    public void setPosId(String posId){
        this.posId = posId;
    }



    @Override
    public ADMobGenInformation getAdMobGenInformation() {
        return ad;
    }


    @Override
    public IADMobGenConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public IADMobGenInformation getIadMobGenInformation() {
        return adView;
    }

    @Override
    public void onADClick() {
        if (!clickReported){
            AdReporter.reportEvent(sdkName, posId, "click", adIndex);
            clickReported =true;
        }
        if (canNotify()){
            ad.getListener().onADClick(adView);
        }

    }

    @Override
    public void onADClose() {
        if (adView!=null&&canNotify()){
            // The holder is destroyed before the listener is told, so the listener receives an
            // already destroyed view.
            adView.destroy();
            ad.getListener().onADClose(adView);
        }
    }

    @Override
    public void onADExposure() {
        if (!exposureReported){
            AdReporter.reportEvent(sdkName, posId, "display", adIndex);
            exposureReported =true;
            if (callback!=null){
                callback.recordShow(sdkName);
            }
        }
        if (canNotify()&&adView!=null){
            ad.getListener().onADExposure(adView);
        }
    }

    @Override
    public void onADFailed(String errMsg) {
        if (canNotify()){
            ad.getListener().onADFailed(errMsg);
        }
    }

    @Override
    public void onADReceiv(IADMobGenInformationView view) {
        // A missing view, a missing inner view, or a missing or destroyed holder ends the call
        // before any success report, with a failure message if the listener can be told.
        if (view==null||view.getInformationAdView()==null
                ||adView==null||adView.isDestroy()){
            if (canNotify()){
                ad.getListener().onADFailed("广告数据为空");
            }
            return;
        }
        if (!successReported){
            AdReporter.reportEvent(sdkName, posId, "success", adIndex);
            successReported = true;
        }

        // Checked after reporting: success counts once data has arrived, even if the ad has been
        // destroyed since then.
        if (ad == null || ad.isDestroy()|| adView==null|| adView.isDestroy()){
            if (canNotify())  ad.getListener().onADFailed("广告视图为空");
            return;
        }
        //绑定广告视图,需要时附带关闭按钮的点击回调
        if(adView instanceof InformationAdHolder) {
            ((InformationAdHolder) adView).bindInformationView(view,
                    ad.getInformationOrNativeType(),
                    informationStyle,
                    showClose && !isNativeParamReady()? new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            onADClose();
                        }
                    } : null);
            if (canNotify()) {
                ad.getListener().onADReceiv(adView);
            }
            return;
        }
        // Reached only when adView is not an InformationAdHolder.
        if (canNotify())  ad.getListener().onADFailed("广告视图为空");

    }

    @Override
    public void onADRenderFailed(IADMobGenInformationView iadMobGenInformationView) {
        if (canNotify()&&adView!=null){
            ad.getListener().onADRenderFailed(adView);
        }
    }

    @Override
    public void onADRenderSuccess() {
       // Shows the holder's close button after a successful render; this does not check showClose
       // or the listener.
       if (adView!=null&&!adView.isDestroy())
       {
           if(adView instanceof InformationAdHolder) {
               ((InformationAdHolder) adView).showCloseButton();
           }
       }
    }

    /**
     * Clears the style and ad, then destroys the holder and drops it; later callbacks only report.
     */
    public void release() {
        informationStyle=null;
        ad=null;
        if (adView!=null){
            adView.destroy();
            adView=null;
        }
    }


}
