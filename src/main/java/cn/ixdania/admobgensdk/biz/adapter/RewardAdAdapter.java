/*
 * Relays aggregate reward ad events to ad.getListener() while the ad is present, not destroyed and
 * has a listener. Receive, exposure and click are each reported to AdReporter once per adapter.
 * The reward is delivered through onReward on the first click that reaches a ready listener, and
 * only once. The first exposure also records a show in the FrequencyCache.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

public class RewardAdAdapter
        implements IADMobGenAggregateRewardAdCallBack {


    public ADMobGenAggregateRewardAd ad;
    public String sdkName;
    public int adIndex;
    public boolean displayReported;
    public boolean clickReported;
    public boolean successReported;
    public String posId;
    public FrequencyCache callback;
    /**
     * Set only inside the canNotify branch, so a click while the listener is unavailable grants no
     * reward, and a later click can still grant it.
     */
    public boolean rewardGiven;

    public RewardAdAdapter(ADMobGenAggregateRewardAd ad, IADMobGenConfiguration configuration,FrequencyCache callback) {
         // A null ad leaves adIndex at 0.
         if (ad!=null)
        this.adIndex=ad.getAdIndex();
        this.ad = ad;
        if (configuration != null) {
            this.sdkName = configuration.getSdkName();
        }
        this.callback=callback;
    }


    private boolean canNotify() {
        return isAdValid() && ad.getListener() != null;
    }

    private boolean isAdValid() {
        return ad != null && !ad.isDestroy();
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    @Override
    public void onADClick(IADMobGenAggregateReward reward) {
        if (canNotify()) {
            ad.getListener().onADClick(reward);
            //首次点击时回调奖励
            if(!rewardGiven){
                rewardGiven = true;
                ad.getListener().onReward(reward);
            }
        }

        // The click report does not depend on the listener, so it is sent even when the forwarding
        // above was skipped.
        if (!clickReported) {
            AdReporter.reportEvent(sdkName, posId, "click", adIndex);
            clickReported = true;
        }
    }



    @Override
    public void onADClose(IADMobGenAggregateReward reward) {
        if (canNotify()) {
            ad.getListener().onADClose(reward);
        }
    }

    @Override
    public void onADExposure(IADMobGenAggregateReward reward) {
        if (canNotify()) {
            ad.getListener().onADExposure(reward);
        }
        if (!displayReported){
            AdReporter.reportEvent(sdkName, posId, "display", adIndex);
            displayReported= true;
            // The show is recorded only together with the first display report.
            if (callback!=null)
                callback.recordShow(sdkName);
        }
    }

    @Override
    public void onADFailed(String errMsg) {
        if (canNotify()) {
            ad.getListener().onADFailed(errMsg);
        }

    }

    @Override
    public void onADReceiv(IADMobGenAggregateReward reward) {
        // Only the first call reports; the flag is set again on every call.
        if (!successReported) AdReporter.reportEvent(sdkName, posId, "success", adIndex);
        successReported = true;
        if (canNotify()) {
            ad.getListener().onADReceiv(reward);
        }
    }

    /**
     * Drops the ad so later callbacks, including rewards, stop forwarding; reporting still uses
     * the kept fields.
     */
    public void release() {
        ad = null;
    }
}
