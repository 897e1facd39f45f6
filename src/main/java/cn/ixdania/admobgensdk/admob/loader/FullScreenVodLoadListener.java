/*
 * Wraps one reward-ad result in a RewardVodAd for a full-screen video request and reports both
 * receipt and caching to the caller's listener right away. A missing or non-reward result becomes
 * a failure. The listener is cleared after its first failure, so later results are dropped;
 * release also frees the wrapper it created.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeRewardAd;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.admob.fullscreen.RewardVodAd;

/**
 * 全屏视频广告加载接口
 */
public class FullScreenVodLoadListener implements AdLoadListener{

    public RewardVodAd fullScreenAd;
    public SimpleADMobGenFullScreenVodAdListener fullScreenVodAdListener;

    public FullScreenVodLoadListener(final SimpleADMobGenFullScreenVodAdListener adListener){
        fullScreenVodAdListener = adListener;
    }

    public void release(){
        fullScreenVodAdListener = null;
        if (fullScreenAd!= null){
            fullScreenAd.release();
            fullScreenAd = null;
        }
    }

    @Override
    public void onFailed(String error) {
        if (null != fullScreenVodAdListener){
            fullScreenVodAdListener.onADFailed(error);
            fullScreenVodAdListener = null;
        }
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        if (null == fullScreenVodAdListener){
            return;
        }
        // Received and cached are reported back to back in this order, with no separate caching
        // step here.
        if (adObject != null && adObject instanceof IAdmNativeRewardAd){
            fullScreenAd = new RewardVodAd((IAdmNativeRewardAd)adObject,fullScreenVodAdListener);
            fullScreenVodAdListener.onADReceive(fullScreenAd);
            fullScreenVodAdListener.onVideoCached(fullScreenAd);
        }else{
            String error;
            if (null == adObject){
                error = "广告数据为空";
            }else {
                error = "返回的素材不是全屏视频";
            }
            onFailed(error);
        }
    }
}
