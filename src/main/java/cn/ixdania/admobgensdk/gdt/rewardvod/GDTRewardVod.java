/*
 * Wraps a GDT RewardVideoAD so callers can check its state and show it. showRewardVideo plays the
 * video only after onADLoad has marked it loaded, and only if it has not been shown and has not
 * expired.
 */
package cn.ixdania.admobgensdk.gdt.rewardvod;

import android.app.Activity;
import android.os.SystemClock;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GDTRewardVod implements IADMobGenRewardVod {

    public RewardVideoAD rewardVideoAD;
    public boolean videoLoaded;

    public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
        this.rewardVideoAD = rewardVideoAD;
    }

    public void onADLoad() {
        videoLoaded = true;
    }

    @Override
    public boolean hasShown() {
        return rewardVideoAD != null && rewardVideoAD.hasShown();
    }

    @Override
    public boolean hasExpired() {
        // Treats the ad as expired one second early: with an expire timestamp of 60000, it counts
        // as expired from elapsedRealtime 59000 onward.
        return rewardVideoAD != null && SystemClock.elapsedRealtime() >= rewardVideoAD.getExpireTimestamp() - 1000;
    }

    @Override
    public void showRewardVideo(Activity activity) {
        if (activity == null || rewardVideoAD == null
                || !videoLoaded || hasShown() || hasExpired()) {
            return;
        }
        rewardVideoAD.showAD();
    }
}
