/*
 * Loads a single rewarded video ad through the openadsdk library. loadAd derives the slot id from
 * the ad index, chooses an orientation and measures the screen of the ad's activity. It then
 * passes an AdSlot and a new ToutiaoRewardVodAdListener wrapping the caller's callback to
 * loadRewardVideoAd. The listener field keeps only the latest listener; destroyAd releases it and
 * drops the cached TTAdNative.
 */
package cn.ixdania.admobgensdk.toutiao.rewardvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.ToutiaoRewardVodAdListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

public class ADMobGenRewardVodAdControllerImp implements IADMobGenRewardVodAdController {

    public TTAdNative adNative;
    public ToutiaoRewardVodAdListener rewardVodAdListener;

    /**
     * Lazily created and cached TTAdNative, reused across loads; null while SdkInitImp has no
     * manager.
     */
    private TTAdNative getAdNative(IADMobGenAd ad) {
        if (adNative == null) {
            TTAdManager adManager = SdkInitImp.getAdManager();
            if (adManager != null)
                adNative = adManager.createAdNative(ad.getActivity());
        }
        return adNative;
    }

    @Override
    public void destroyAd() {
        try {
            this.adNative = null;
            if (rewardVodAdListener != null) {
                rewardVodAdListener.release();
                rewardVodAdListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack) {
        if(ad == null || ad.isDestroy() || configuration == null) return false;
        String rewardVodId = configuration.getRewardVodId(ad.getAdIndex());
        // Orientation 1 is used only for an ADMobGenRewardVod that reports it is not horizontal;
        // any other ad, including one of a different type, gets 2.
        int orientation = 2;
        if (ad instanceof ADMobGenRewardVod && !((ADMobGenRewardVod)ad).isHorizontal()) { //竖屏
            orientation = 1;
        }
        // Screen size in pixels goes to setImageAcceptedSize, while the express size is divided by
        // density into dp; for example a 1080 by 2340 screen at density 3.0 gives 360 by 780.
        int width = ADMobGenSDK.instance().getScreenWidth(ad.getActivity());
        int height = ADMobGenSDK.instance().getScreenHeight(ad.getActivity());
        float density = ad.getActivity().getResources().getDisplayMetrics().density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardVodId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width / density, height / density)
                .setImageAcceptedSize(width, height)
                .setRewardName("") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(orientation) //设置方向
                .build();

        TTAdNative ttAdNative = getAdNative(ad);
        if (ttAdNative == null) return false;
        rewardVodAdListener = new ToutiaoRewardVodAdListener(callBack);
        ttAdNative.loadRewardVideoAd(adSlot, rewardVodAdListener);
        return true;
    }
}
