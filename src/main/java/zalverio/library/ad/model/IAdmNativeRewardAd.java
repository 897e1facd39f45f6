/*
 * A video ad shown from an Activity as a reward video, reporting its events to a registered reward
 * listener.
 */
package zalverio.library.ad.model;

import android.app.Activity;

import zalverio.library.ad.listener.IAdmobileRewardListener;

/**
 * 激励（全屏）视频广告
 */
public interface IAdmNativeRewardAd extends IAdmNativeVideoAd {

    void registerRewardListener(IAdmobileRewardListener listener);

    void startRewardVod(Activity activity);
}
