/*
 * Configures and loads unified native ads through the shared base ad class. The no-argument loadAd
 * requests one ad. loadAd(adNum) runs the base loadAd, requires the main thread, and passes the
 * count to the inherited loader's loadAdByIndex. When no loader exists it reports failure to the
 * listener instead. The exposure delay defaults to 0, and this class provides no setter, so only
 * direct writes to the public field change it. destroy tears down the base state and then clears
 * the listener.
 */
package cn.ixdania.admobgensdk.ad.nativead;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

public final class ADMobGenNativeUnified extends BaseADMobGenAd<ADMobGenNativeUnifiedListener, ADMobGenNativeUnified> {
    public boolean rewardAd;

    public long exposureDelay = 0; //延迟曝光，默认不延迟

    public ADMobGenNativeUnified(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenNativeUnified(Activity activity, int adIndex) {
        super(activity, 2001, adIndex);
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final String getAdStrType() {
        return "nativeunified";
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    @Override
    public final ADMobGenNativeUnified getParam() {
        return this;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    public final void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public final void loadAd() {
        // Equivalent to loadAd(1).
        loadAd(1);
    }

    public final void loadAd(int adNum) {
        super.loadAd();

        // The base loadAd has already run when a call from a non-main thread ends in a
        // RuntimeException here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            //不在ui线程，不允许获取广告
            throw new RuntimeException("广告必须在主线程获取");
        }

        if (adLoader != null) {
            adLoader.loadAdByIndex(adNum);
        } else {
            if (getListener() != null)
                getListener().onADFailed("创建广告加载帮助类失败了");
        }
    }

    @Override
    public final void setListener(ADMobGenNativeUnifiedListener listener) {
        super.setListener(listener);
    }

    @Override
    public final ADMobGenNativeUnifiedListener getListener() {
        return super.getListener();
    }

    /**
     * Forwards to the loader's onRelease, and does nothing when no loader was created.
     */
    public final void resume() {
        if (adLoader != null) {
            adLoader.onRelease();
        }
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The listener is cleared after the base teardown has run.
        setListener(null);
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }

    @Override
    public final long getExposureDelay() {
        return exposureDelay;
    }
}
