/*
 * Represents one aggregate reward-video ad request bound to an Activity, handing the fixed type
 * code 1013 and an ad index to BaseADMobGenAd and returning itself from getParam as the typed
 * parameter. loadAd is the entry point: it runs the base load, requires the main thread, and asks
 * the inherited adLoader to load at most once per instance. When no loader exists it reports a
 * failure to the listener instead. The two reward text fields are plain settable strings kept
 * alongside the request.
 */
package cn.ixdania.admobgensdk.ad.reward;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenAggregateRewardAdListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

/**
 * 聚合激励视频
 */
public final class ADMobGenAggregateRewardAd extends BaseADMobGenAd<SimpleADMobGenAggregateRewardAdListener, ADMobGenAggregateRewardAd> {
    /**
     * Set just before the first adLoader.loadAd call, and nothing in this class resets it, so
     * later loadAd calls on the same instance skip the loader.
     */
    public boolean loadRequested;
    public String rewardWord = "点击查看详情";
    public String rewardButtonWord = "点击获取奖励";

    public ADMobGenAggregateRewardAd(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenAggregateRewardAd(Activity activity, int adIndex) {
        super(activity, 1013, adIndex);
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Cleared after base teardown, so getListener returns null afterwards and loadAd's failure
        // branch then sends no callback.
        setListener(null);
    }

    /**
     * True only for the three landscape constants checked. A null activity or any other requested
     * orientation, such as unspecified or portrait, gives false.
     */
    public final boolean isHorizontal() {
        if (activity == null) {
            return false;
        }
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public final void loadAd() {
        super.loadAd();
        // The base load has already run by the time this check throws on a non-main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        if (adLoader != null) {
            if (!loadRequested) {
                loadRequested = true;
                adLoader.loadAd();
            }
        } else {
            if (getListener() != null) {
                getListener().onADFailed("创建广告加载帮助类失败了");
            }
        }
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    @Override
    public final boolean isRewardAd() {
        return false;
    }

    @Override
    public final boolean distinguishRewardAd() {
        return false;
    }

    @Override
    public final ADMobGenAggregateRewardAd getParam() {
        return this;
    }

    @Override
    public final String getAdStrType() {
        return "mixpos";
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final SimpleADMobGenAggregateRewardAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(SimpleADMobGenAggregateRewardAdListener aggregateAdListener) {
        super.setListener(aggregateAdListener);
    }

    public String getRewardWord() {
        return rewardWord;
    }

    public void setRewardWord(String rewardWord) {
        this.rewardWord = rewardWord;
    }

    public String getRewardButtonWord() {
        return rewardButtonWord;
    }

    public void setRewardButtonWord(String rewardButtonWord) {
        this.rewardButtonWord = rewardButtonWord;
    }

}
