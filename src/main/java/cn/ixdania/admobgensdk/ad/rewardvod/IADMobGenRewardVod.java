package cn.ixdania.admobgensdk.ad.rewardvod;

import android.app.Activity;

/**
 * 激励视频广告对象
 */
public interface IADMobGenRewardVod {

    void showRewardVideo(Activity activity);

    boolean hasShown();

    boolean hasExpired();
}
