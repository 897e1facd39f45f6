/*
 * Represents one reward-video ad request tied to an Activity, passing the fixed type code 1011 and
 * an ad index to BaseADMobGenAd. loadAd runs the base load, throws off the main thread, and then
 * starts the inherited adLoader once per instance, or tells the listener it failed when the loader
 * is null. destroy tears down the base and drops the listener.
 */
package cn.ixdania.admobgensdk.ad.rewardvod;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

/**
 * 激励视频
 */
public final class ADMobGenRewardVod extends BaseADMobGenAd<SimpleADMobGenRewardVodAdListener, ADMobGenRewardVod> {
    /**
     * Guards against a second adLoader.loadAd call on this instance; it is never cleared here, not
     * even by destroy.
     */
    public boolean loadRequested;

    public ADMobGenRewardVod(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenRewardVod(Activity activity, int adIndex) {
        super(activity, 1011, adIndex);
    }

    @Override
    public final void destroy() {
        super.destroy();
        setListener(null);
    }

    /**
     * Reads the Activity's requested orientation rather than its current one, so an unspecified
     * request returns false even when the screen is landscape.
     */
    public boolean isHorizontal() {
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
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        if (adLoader != null) {
            if (!loadRequested) {
                loadRequested = true;
                adLoader.loadAd();
            }
        } else {
            // Without a loader, the listener, if one is set, receives a failure message and
            // loadRequested stays false.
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
    public final ADMobGenRewardVod getParam() {
        return this;
    }

    @Override
    public final String getAdStrType() {
        return "rewardvod";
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
    public final SimpleADMobGenRewardVodAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(SimpleADMobGenRewardVodAdListener rewardVodAdListener) {
        super.setListener(rewardVodAdListener);
    }

}
