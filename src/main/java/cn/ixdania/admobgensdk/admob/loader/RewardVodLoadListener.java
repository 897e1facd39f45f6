/*
 * Turns one load result into a RewardVodWrapper for a reward-video request and reports receipt and
 * then caching to the callback in one step. Null or non-reward results become failures. The
 * callback is cleared after its first failure, and release drops it and frees the wrapper, so
 * later results are ignored.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeRewardAd;

import cn.ixdania.admobgensdk.admob.fullscreen.RewardVodWrapper;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

/**
 *
 * 广告加载接口：激励视频广告
 *
 */
public class RewardVodLoadListener implements AdLoadListener{

    public RewardVodWrapper rewardVodAd;
    public IADMobGenRewardVodAdCallBack callback;

    public RewardVodLoadListener(final IADMobGenRewardVodAdCallBack adCallBack){
        callback = adCallBack;
    }

    public void release(){
        callback = null;
        if (rewardVodAd!= null){
            rewardVodAd.release();
            rewardVodAd = null;
        }
    }

    @Override
    public void onFailed(String error) {
        if (null != callback){
            callback.onADFailed(error);
            callback = null;
        }
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        if (null == callback){
            return;
        }
        // A non-null object that is not a reward ad is rejected with its own message, separate
        // from the empty-data one.
        if (adObject != null && adObject instanceof IAdmNativeRewardAd){
            rewardVodAd = new RewardVodWrapper((IAdmNativeRewardAd)adObject,callback);
            callback.onADReceiv(rewardVodAd);
            callback.onVideoCached(rewardVodAd);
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
