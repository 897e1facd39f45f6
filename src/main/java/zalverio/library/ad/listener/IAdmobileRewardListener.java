/*
 * Receives the playback events of a reward or full-screen video ad, from exposure to reward,
 * close, skip, error and completion.
 */
package zalverio.library.ad.listener;

import zalverio.library.ad.model.IAdmNativeRewardAd;

/**
 * 激励（全屏）视频播放过程的回调
 */
public interface IAdmobileRewardListener {

    void onAdExposure();

    void onAdClick();

    void onAdReward();

    void onAdClose();

    void onVideoError();

    void onVideoSkip();

    void onVideoCompleted();

    IAdmNativeRewardAd getAdmNativeRewardAd();
}
