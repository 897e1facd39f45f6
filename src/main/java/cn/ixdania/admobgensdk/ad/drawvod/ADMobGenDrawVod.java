/*
 * A vertical video ad request that hands loading to the base class's ad loader and asks for a
 * given number of ads. loadAd with no arguments asks for one. Each call runs the base loadAd and a
 * main-thread check, then calls adLoader.loadAdByIndex, or reports a failure when there is no
 * loader. There is no started flag, so every call makes a new request. The full-screen and
 * video-only flags are only stored and returned here.
 */
package cn.ixdania.admobgensdk.ad.drawvod;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

// 联盟竖屏视频
public final class ADMobGenDrawVod extends BaseADMobGenAd<ADMobGenDrawVodListener, ADMobGenDrawVod> {

    public boolean verVideoFullScreen;
    public boolean onlyVideo;

    public ADMobGenDrawVod(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenDrawVod(Activity activity, int index) {
        super(activity, 1012, index);
    }

    @Override
    public final ADMobGenDrawVodListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(ADMobGenDrawVodListener listener) {
        super.setListener(listener);
    }

    @Override
    public final void loadAd() {
        // A cache count of 1 is the default request size.
        loadAd(1);
    }

    public final void loadAd(int cacheCount) {
        super.loadAd();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        // A null adLoader is reported through onADFailed, and skipped silently when no listener is
        // set.
        if (adLoader != null) {
            adLoader.loadAdByIndex(cacheCount);
        } else {
            if (getListener() != null) {
                getListener().onADFailed("创建广告加载帮助类失败了");
            }
        }
    }

    @Override
    public final ADMobGenDrawVod getParam() {
        return this;
    }

    @Override
    public final boolean distinguishRewardAd() {
        return false;
    }

    @Override
    public final boolean isRewardAd() {
        return false;
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    @Override
    public final String getAdStrType() {
        return "drawvod";
    }

    public boolean isVerVideoFullScreen() {
        return verVideoFullScreen;
    }

    public void verVideoFullScreen(boolean verVideoFullScreen) {
        this.verVideoFullScreen = verVideoFullScreen;
    }

    public boolean isOnlyVideo() {
        return onlyVideo;
    }

    public void onlyVideo(boolean onlyVideo) {
        this.onlyVideo = onlyVideo;
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final void destroy() {
        // The base teardown runs first; the listener is cleared afterwards.
        super.destroy();
        setListener(null);
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }
}
