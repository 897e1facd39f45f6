/*
 * A splash ad view that sizes itself from the screen height and a ratio, starts with a 5000 ms
 * timeout, and passes window focus changes on to registered listeners. It hands the fixed type
 * code 1000 to AdViewBase, and loadAd checks for the main thread before delegating. isRewardAd
 * reports the settable rewardAd flag. destroy clears the listener and the focus listener list
 * before base teardown, and removes all child views last.
 */
package cn.ixdania.admobgensdk.ad.splash;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.biz.widget.AdViewBase;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

import java.util.ArrayList;
import java.util.List;

public final class ADMobGenSplashView extends AdViewBase<ADMobGenSplashAdListener, ADMobGenSplashView> {
    public long timeout = 0;
    public boolean immersive = false;
    public boolean rewardAd = false;
    /**
     * Null entries are filtered out on add and skipped on dispatch. Duplicates are kept, and each
     * copy is called.
     */
    public List<ADMobGenSplashWindowFocusChangedListener> windowFocusListeners = new ArrayList<>();

    public interface ADMobGenSplashWindowFocusChangedListener {
        void onWindowFocusChanged(boolean hasFocus);
    }

    public ADMobGenSplashView(Activity activity) {
        this(activity, 0.75);
    }

    public ADMobGenSplashView(Activity activity, double ratio) {
        this(activity, ratio, 0);
    }

    public ADMobGenSplashView(Activity activity, double ratio, int adIndex) {
        super(activity, 1000, adIndex);
        int h = ADMobGenSDK.instance().getScreenHeight(activity);
        setTimeout(5000);
        // Minimum height is 70% of the SDK's screen height but never below 100 px; for example,
        // h=2000 gives 1400 and h=120 gives 100.
        setMinimumHeight((int) Math.max(100f, h * 0.7f));
        int height = h, deviceH = getResources().getDisplayMetrics().heightPixels;
        // Ratios outside 0.75 to 1.0 fall back to 0.75. For example, h=2000 with ratio 0.9 gives
        // 1800, and with ratio 0.5 gives 1500.
        if (ratio >= 0.75 && ratio <= 1.0) {
            height = (int) (h * ratio);
        } else {
            height = (int) (h * 0.75);
        }
        // A fixed height is used only when it is nonzero and shorter than the display metrics
        // height. Ratio -1, a zero height, or a height reaching the full display height makes the
        // view fill the parent instead.
        if (height != 0 && height < deviceH && -1 != ratio) {
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        } else {
            setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public final int getInformationOrNativeType() {
        return 0;
    }

    @Override
    public final boolean isRewardAd() {
        return rewardAd;
    }

    @Override
    public final boolean distinguishRewardAd() {
        return true;
    }

    @Override
    public final ADMobGenSplashView getParam() {
        return this;
    }

    @Override
    public final String getAdStrType() {
        return "startup";
    }

    @Override
    public final void loadAd() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("广告必须在主线程获取");
        }
        super.loadAd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // An exception from any listener ends the loop, so listeners after it miss this
            // change, but the exception is printed rather than propagated out of the view.
            for (int i = 0; i < windowFocusListeners.size(); i++) {
                ADMobGenSplashWindowFocusChangedListener listener = windowFocusListeners.get(i);
                if (listener != null) {
                    listener.onWindowFocusChanged(hasFocus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加窗口变化时候的监听
     *
     * @param splashWindowFocusListener ADMobGenSplashWindowFocusChangedListener
     */
    public void addADMobGenSplashWindowFocusChangedListener(ADMobGenSplashWindowFocusChangedListener splashWindowFocusListener) {
        if (windowFocusListeners != null && splashWindowFocusListener != null) {
            windowFocusListeners.add(splashWindowFocusListener);
        }
    }

    @Override
    public final Activity getActivity() {
        return super.getActivity();
    }

    /**
     * 获取平台的超时时间
     *
     * @return long
     */
    public long getPlatformTimeOut() {
        // With platforms null or listing three or more, the result is 3000 ms. With fewer than
        // three, it is the larger of timeout and 3000; for example, timeout 5000 gives 5000 and
        // timeout 1000 gives 3000.
        boolean isAll = true;
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (null != platforms && platforms.length < 3) {
            isAll = false;
        }
        return Math.max(3 * 1000, isAll ? 3000 : timeout);
    }

    public final long getTimeout() {
        return timeout;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public final boolean isDestroy() {
        return super.isDestroy();
    }

    @Override
    public final ADMobGenSplashAdListener getListener() {
        return super.getListener();
    }

    @Override
    public final void setListener(ADMobGenSplashAdListener splashAdListener) {
        super.setListener(splashAdListener);
    }

    public boolean isImmersive() {
        return immersive;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    public void setRewardAd(boolean rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public final void destroy() {
        // Listeners are dropped before base teardown, and child views are removed after it.
        setListener(null);
        if (windowFocusListeners != null) {
            windowFocusListeners.clear();
        }
        super.destroy();
        removeAllViews();
    }
}
