/*
 * A full-screen video ad request whose loadAd starts the base class's ad loader at most once per
 * instance. Each call runs the base loadAd and then requires the main thread. The loadStarted
 * flag, set just before adLoader.loadAd, turns repeat calls into no-ops, while a missing loader is
 * reported to the listener on every call. destroy runs the base teardown and then clears the
 * listener.
 */
package cn.ixdania.admobgensdk.ad.fullscreenvod;

import android.app.Activity;
import android.os.Looper;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.biz.ad.BaseADMobGenAd;

// 全屏视频
public final class ADMobGenFullScreenVod extends BaseADMobGenAd<SimpleADMobGenFullScreenVodAdListener, ADMobGenFullScreenVod> {

    public ADMobGenFullScreenVod(Activity activity) {
        this(activity, 0);
    }

    public ADMobGenFullScreenVod(Activity activity, int index) {
        super(activity, 1014, index);
    }

    @Override
    public final SimpleADMobGenFullScreenVodAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(SimpleADMobGenFullScreenVodAdListener listener) {
        super.setListener(listener);
    }

    /**
     * This class never resets the flag, so once it is set no later loadAd reaches the loader.
     */
    public boolean loadStarted;

    @Override
    public final void loadAd() {
        super.loadAd();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        // The flag is set only when a loader exists, so calls that take the failure path do not
        // block a later attempt.
        if (adLoader != null) {
            if (!loadStarted) {
                loadStarted = true;
                adLoader.loadAd();
            }
        } else {
            if (getListener() != null) {
                getListener().onADFailed("创建广告加载帮助类失败了");
            }
        }
    }

    @Override
    public final ADMobGenFullScreenVod getParam() {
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
        return "fullscreenvod";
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
}
