/*
 * Callbacks a platform reward-video controller uses to report the ad's progress: received, cached,
 * exposed, clicked, rewarded, completed and closed. Each passes the IADMobGenRewardVod; failure
 * passes only an error message.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

/**
 * 激励视频平台回调
 */
public interface IADMobGenRewardVodAdCallBack {

    void onADReceiv(IADMobGenRewardVod rewardVod);

    void onVideoCached(IADMobGenRewardVod rewardVod);

    void onADExposure(IADMobGenRewardVod rewardVod);

    void onADClick(IADMobGenRewardVod rewardVod);

    void onReward(IADMobGenRewardVod rewardVod);

    void onVideoComplete(IADMobGenRewardVod rewardVod);

    void onADClose(IADMobGenRewardVod rewardVod);

    void onADFailed(String error);
}
