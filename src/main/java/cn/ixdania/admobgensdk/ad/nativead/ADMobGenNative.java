/*
 * Configures and loads native ads through the shared base ad class using the list-based
 * ADMobGenNativeListener. The no-argument loadAd asks for one ad. loadAd(adNum) runs the base
 * loadAd, requires the main thread, and then passes the count to the inherited loader's
 * loadAdByIndex. When no loader exists it reports failure to the listener. The class also stores a
 * requested image width and height and an exposure delay kept within 0..100 for the base class to
 * read. destroy tears down the base state and then clears the listener.
 */
package cn.ixdania.admobgensdk.ad.nativead;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

@Deprecated
public final class ADMobGenNative extends BaseADMobGenAd<ADMobGenNativeListener, ADMobGenNative> {
    public int adImageWidth, adImageHeight;
    public boolean rewardAd;
    /**
     * Defaults to 100; setExposureDelay clamps later values into 0..100.
     */
    public long exposureDelay = 100;

    @Deprecated
    public ADMobGenNative(Activity activity) {
        this(activity, 0);
    }

    @Deprecated
    public ADMobGenNative(Activity activity, int adIndex) {
        super(activity, 2000, adIndex);
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final String getAdStrType() {
        return "native";
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    @Override
    public final ADMobGenNative getParam() {
        return this;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Deprecated
    public int getAdImageWidth() {
        return adImageWidth;
    }

    @Deprecated
    public int getAdImageHeight() {
        return adImageHeight;
    }

    @Deprecated
    public void setAdImageWidthHeight(int adImageWidth, int adImageHeight) {
        this.adImageWidth = adImageWidth;
        this.adImageHeight = adImageHeight;
    }

    @Override
    @Deprecated
    public final void loadAd() {
        // Equivalent to loadAd(1), a request for one ad.
        loadAd(1);
    }

    @Deprecated
    public final void loadAd(int adNum) {
        super.loadAd();

        if (Looper.myLooper() != Looper.getMainLooper()) {
            //不在ui线程，不允许获取广告
            throw new RuntimeException("广告必须在主线程获取");
        }

        if (adLoader != null) {
            // adNum goes to the loader unchanged; this class does not check it for zero or
            // negative values.
            adLoader.loadAdByIndex(adNum);
        } else {
            if (getListener() != null)
                getListener().onADFailed("创建广告加载帮助类失败了");
        }
    }

    @Override
    public final void setListener(ADMobGenNativeListener listener) {
        super.setListener(listener);
    }

    @Override
    public final ADMobGenNativeListener getListener() {
        return super.getListener();
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        super.destroy();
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

    @Deprecated
    public void setExposureDelay(long exposureDelay) {
        // -1 becomes 100, 500 is capped to 100, and 30 stays 30.
        if (exposureDelay < 0) {
            exposureDelay = 100;
        }
        this.exposureDelay = Math.min(exposureDelay, 100);
    }
}
