/*
 * Receives one banner load result, places the matching view into the refreshing container, then
 * tells the caller's listener that an ad arrived. A reward-video result for a reward-video request
 * becomes an AdMobVideoBannerView; anything else becomes an AdMobBannerCustom that is shown at
 * once. Every failure clears the listener, and once it is null, through release or a failure,
 * further results are ignored.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeRewardAd;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.admob.view.AdMobBannerCustom;
import cn.ixdania.admobgensdk.admob.view.AdMobBannerRefreshContainer;
import cn.ixdania.admobgensdk.admob.view.AdMobVideoBannerView;
import cn.ixdania.admobgensdk.biz.widget.banner.ADMobGenBannerCustomBase;

public class BannerLoadListener implements AdLoadListener{

    public ADMobGenBannerView bannerView;
    public AdMobBannerRefreshContainer container;
    public ADMobGenBannerAdListener listener;
    public boolean isRewardVideo;

    public BannerLoadListener(ADMobGenBannerView bannerView,
                              AdMobBannerRefreshContainer container,
                              boolean isRewardVideo,
                              ADMobGenBannerAdListener listener){
        this.container = container;
        this.bannerView = bannerView;
        this.isRewardVideo = isRewardVideo;
        this.listener = listener;
    }

    private boolean hasListener(){
        return listener!= null;
    }

    /**
     * Clears the references without notifying the listener, so a load still in progress ends
     * silently.
     */
    public void release(){
        listener = null;
        container = null;
        bannerView = null;
    }

    @Override
    public void onFailed(String error) {
        notifyFailed(error);
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        if (!hasListener()) return;
        if (adObject == null){
            notifyFailed("广告数据为空");
            return;
        }
        // A missing container or a destroyed banner view is reported as a failure, unlike a
        // missing listener, which returns silently.
        if(container == null || bannerView == null || bannerView.isDestroy()){
            notifyFailed("广告视图为空");
            return;
        }
        // Both conditions are needed: a reward-video request that gets a non-reward object falls
        // back to the plain custom banner.
        if (isRewardVideo && adObject instanceof IAdmNativeRewardAd){
            AdMobVideoBannerView videoBannerView = new AdMobVideoBannerView(container.getContext(),bannerView,(IAdmNativeRewardAd)adObject,listener);
            container.updateBannerView(videoBannerView,0);
        }else {
            ADMobGenBannerCustomBase<IAdmNativeAd> customView = new AdMobBannerCustom(container.getContext(),bannerView,adObject,listener);
            container.updateBannerView(customView,0);
            // Only the plain banner is shown explicitly here; the video view is only handed to the
            // container.
            customView.showAd();
        }
        listener.onADReceiv();
    }

    private void notifyFailed(String error){
        if (null != listener){
            listener.onADFailed(error);
            listener = null;
        }
    }
}
