/*
 * Turns one ad-client load result into an AggregateRewardCustom for an aggregate reward slot,
 * passing on the position id, ad type, reward flag and client given at construction. The callback
 * is cleared after its first failure, so later results are dropped. release frees the created view
 * and clears every reference.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.admob.view.AggregateRewardCustom;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardClient;

public class AggregateRewardLoadListener implements AdLoadListener{
    public IADMobGenAd ad;
    public AggregateRewardCustom rewardView;
    public IADMobGenAggregateRewardClient client;
    public IADMobGenAggregateRewardAdCallBack callback;

    public final String posId;
    public final String adType;
    public final boolean isReward;
    public AggregateRewardLoadListener(boolean isReward,String posId, String adType,
                                       IADMobGenAd ad,
                                       IADMobGenAggregateRewardClient client,
                                       IADMobGenAggregateRewardAdCallBack callback){
        this.isReward = isReward;
        this.posId = posId;
        this.adType = adType;
        this.ad = ad;
        this.callback = callback;
        this.client = client;
    }

    /**
     * Clearing callback after the first failure means a repeated failure or a late success
     * produces no further calls.
     */
    private void notifyFailed(String error){
        if (null != callback){
            callback.onADFailed(error);
            callback = null;
        }
    }

    @Override
    public void onFailed(String error) {
        notifyFailed(error);
    }

    /**
     * The result is ignored without any failure report when the callback is gone or the ad is null
     * or destroyed. The view is built on the ad's activity and kept so that release can free it.
     */
    @Override
    public void onSuccess(IAdmNativeAd iAdmNativeAd) {
        if (null == callback) {
            return;
        }
        if (null == ad || ad.isDestroy()) {
            return;
        }
        rewardView = new AggregateRewardCustom(ad.getActivity(),iAdmNativeAd,posId,adType,isReward,client,callback);
        callback.onADReceiv(rewardView);
    }

    public void release(){
        if (null != rewardView){
            rewardView.release();
            rewardView = null;
        }
        ad = null;
        client = null;
        callback = null;
    }
}
