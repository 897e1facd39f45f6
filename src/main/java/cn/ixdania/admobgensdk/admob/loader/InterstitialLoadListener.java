/*
 * Wraps a non-null load result in an InterstitialAdWrapper and reports it to the interstitial
 * listener; a null result is reported as a failure. The listener is cleared after its first
 * failure, and release frees the wrapper and drops the listener, so later results are ignored.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.admob.fullscreen.InterstitialAdWrapper;

public class InterstitialLoadListener implements AdLoadListener{

    public InterstitialAdWrapper interstitialAd;
    public ADMobGenInterstitialAdListener interstitialAdListener;

    public InterstitialLoadListener(final ADMobGenInterstitialAdListener interstitialAdListener){
        this.interstitialAdListener = interstitialAdListener;
    }

    /**
     * The wrapper is released before the listener is cleared, and the listener itself gets no
     * notice.
     */
    public void release(){
        if (interstitialAd!= null){
            interstitialAd.release();
            interstitialAd = null;
        }
        interstitialAdListener = null;
    }

    @Override
    public void onFailed(String error) {
        if (null != interstitialAdListener){
            interstitialAdListener.onADFailed(error);
            interstitialAdListener = null;
        }
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        if (null == interstitialAdListener){
            return;
        }
        // Any non-null object is accepted here, with no check of its concrete ad type.
        if (adObject != null){
            interstitialAd = new InterstitialAdWrapper(adObject,interstitialAdListener);
            interstitialAdListener.onADReceive(interstitialAd);
        }else{
            String error;
            if (null == adObject){
                error = "广告数据为空";
            }else {
                error = "返回的素材不是激励视频";
            }
            onFailed(error);
        }
    }
}
