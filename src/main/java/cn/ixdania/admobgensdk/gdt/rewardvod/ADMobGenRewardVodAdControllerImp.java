/*
 * Loads a rewarded video from the GDT SDK. loadAd builds a GDTRewardVod wrapper, then a
 * GdtRewardVodListener that reports to the caller's callback, then the SDK RewardVideoAD, and
 * starts loading. destroyAd releases the listener.
 */
package cn.ixdania.admobgensdk.gdt.rewardvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.gdt.listener.GdtRewardVodListener;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class ADMobGenRewardVodAdControllerImp implements IADMobGenRewardVodAdController {

    public RewardVideoAD rewardVideo;
    public GdtRewardVodListener rewardVodListener;

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack) {
        // Returns false without creating any SDK object when the ad is missing or destroyed, or
        // when there is no configuration.
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        GDTRewardVod rewardVod = new GDTRewardVod();
        rewardVodListener = new GdtRewardVodListener(rewardVod, callBack);
        rewardVideo = new RewardVideoAD(ADMobGenSDK.instance().getAdMobSdkContext(), configuration.getAppId(), configuration.getRewardVodId(ad.getAdIndex()), rewardVodListener);
        // The wrapper gets the SDK object only after it exists, because the listener had to be
        // built first so it could be passed to the RewardVideoAD constructor.
        rewardVod.setRewardVideoAD(rewardVideo);
        rewardVideo.loadAD();

        return true;
    }

    @Override
    public void destroyAd() {
        if (rewardVodListener != null) {
            rewardVodListener.release();
            rewardVodListener = null;
        }
    }
}
