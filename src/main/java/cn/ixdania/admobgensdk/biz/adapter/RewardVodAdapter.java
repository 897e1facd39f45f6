/*
 * Sits between a reward video SDK callback and an ADMobGenRewardVod. Every callback is forwarded
 * to the video's listener while the video is set and not destroyed. Exposure, click and load are
 * each reported through AdReporter at most once for the adapter's lifetime. Unlike the native
 * adapters, it tracks a single ad with plain boolean flags rather than a per-ad map. After
 * releaseAd cuts the link to the video, callbacks are no longer forwarded, but the one-time
 * reports still go out.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

public class RewardVodAdapter implements IADMobGenRewardVodAdCallBack {
    public ADMobGenRewardVod rewardVodAd;
    public String sdkName;
    public String placementId;
    public int adIndex;
    /**
     * Latches on the first onADReceiv, so further loads through this adapter send no "success"
     * report. None of the three flags is ever reset.
     */
    public boolean rewardReceived;
    public boolean exposed;
    public boolean clicked;
    public final FrequencyCache callback;

    public RewardVodAdapter(ADMobGenRewardVod rewardVodAd, IADMobGenConfiguration configuration, FrequencyCache callback) {
        if (rewardVodAd != null) {
            adIndex = rewardVodAd.getAdIndex();
        }
        this.rewardVodAd = rewardVodAd;
        this.callback = callback;
        if (configuration != null) {
            sdkName = configuration.getSdkName();
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onADExposure(IADMobGenRewardVod rewardVod) {
        // Here and in onADClick the listener is told before reporting, the reverse of the native
        // adapters. The display report and recordShow still run when no listener is attached.
        if (hasListener()) {
            rewardVodAd.getListener().onADExposure(rewardVod);
        }

        if (!exposed) {
            AdReporter.report(sdkName, placementId, "display", adIndex);
            exposed = true;
            if (callback != null) {
                callback.recordShow(sdkName);
            }
        }

    }

    @Override
    public void onADClose(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            rewardVodAd.getListener().onADClose(rewardVod);
        }
    }

    @Override
    public void onVideoComplete(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            rewardVodAd.getListener().onVideoComplete(rewardVod);
        }
    }

    @Override
    public void onVideoCached(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            rewardVodAd.getListener().onVideoCached(rewardVod);
        }
    }

    @Override
    public void onReward(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            rewardVodAd.getListener().onReward(rewardVod);
        }
    }

    @Override
    public void onADClick(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            rewardVodAd.getListener().onADClick(rewardVod);
        }

        if (!clicked) {
            AdReporter.report(sdkName, placementId, "click", adIndex);
            clicked = true;
        }
    }


    @Override
    public void onADReceiv(IADMobGenRewardVod rewardVod) {
        if (!rewardReceived) {
            AdReporter.report(sdkName, placementId, "success", adIndex);
        }
        // Set outside the check, which has the same effect as setting it inside, since it only
        // ever goes from false to true.
        rewardReceived = true;

        if (hasListener()) {
            rewardVodAd.getListener().onADReceiv(rewardVod);
        }
    }

    @Override
    public void onADFailed(String msg) {
        if (hasListener()) {
            rewardVodAd.getListener().onADFailed(msg);
        }
    }

    /**
     * Only drops the reference; the flags keep their values, so a later exposure or click on this
     * adapter is still filtered by them.
     */
    public void releaseAd() {
        rewardVodAd = null;
    }

    private boolean hasListener() {
        return isAlive() && rewardVodAd.getListener() != null;
    }

    /**
     * A null video counts as not alive, which is the state releaseAd leaves behind.
     */
    private boolean isAlive() {
        return rewardVodAd != null && !rewardVodAd.isDestroy();
    }
}
