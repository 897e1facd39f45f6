/*
 * Turns GDT splash-ad callbacks into ADMobGenSplashAdListener events and drives the countdown skip
 * view. When the SDK presents the ad, the skip view is attached to the container and receipt is
 * reported. Each tick rewrites the view with the remaining whole seconds. Failures are posted to a
 * main-thread Handler and delivered at most once, after which the listener is cleared.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通开屏广告回调接口
 */
public class GdtSplashListener implements SplashADListener {

    public ADMobGenSplashAdListener listener;

    public TextView skipView;

    public RelativeLayout container;

    /**
     * Bound to the main looper, so failure reports run on the UI thread whichever thread the SDK
     * calls from.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public boolean showJumpView;

    public GdtSplashListener(ADMobGenSplashAdListener listener, TextView skipView, RelativeLayout container, boolean showJumpView) {
        this.listener = listener;
        this.skipView = skipView;
        this.container = container;
        this.showJumpView = showJumpView;
    }

    @Override
    public void onADDismissed() {
        if (hasListener()) {
            listener.onAdClose();
        }
    }

    private boolean hasListener() {
        return listener != null;
    }

    @Override
    public void onNoAD(AdError adError) {
        notifyFail(adError == null ? "广告数据为空" : adError.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        if (hasListener()) {
            if (container != null && skipView != null) {
                // Receipt is reported only after the skip view is attached; if either view is
                // missing, the presentation is reported as a failure instead.
                container.addView(skipView, AdLogoUtil.getDefaultJumpViewLayoutParams(skipView.getContext() , showJumpView));
                listener.onADReceiv();
            } else {
                notifyFail("广告视图为空");
            }
        }
    }

    @Override
    public void onADClicked() {
        if (hasListener()) {
            listener.onADClick();
        }
    }

    @Override
    public void onADTick(long l) {
        if (skipView != null) {
            // Milliseconds are rounded to the nearest second, so 4600 shows 5 and 4400 shows 4.
            skipView.setText(Math.round(l / 1000f) + "");
        }
    }

    @Override
    public void onADExposure() {
        if (hasListener()) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADLoaded(long l) {

    }

    public void release() {
        listener = null;
        skipView = null;
        container = null;
        if(handler != null){
            // Removing every pending message means a failure posted before release() never runs.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void notifyFail(final String message) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again when the post runs, since release() or an
                    // earlier failure may have cleared it by then. Clearing it afterwards keeps a
                    // second failure from being delivered.
                    if (canNotify(GdtSplashListener.this)) {
                        getListener(GdtSplashListener.this).onADFailed(message);
                        setListener(GdtSplashListener.this, null);
                    }
                }
            });
        }
    }

    public static boolean canNotify(GdtSplashListener gdtSplashListener) {
        return gdtSplashListener.hasListener();
    }

    public static ADMobGenSplashAdListener getListener(GdtSplashListener gdtSplashListener) {
        return gdtSplashListener.listener;
    }

    public static ADMobGenSplashAdListener setListener(GdtSplashListener gdtSplashListener, ADMobGenSplashAdListener listener) {
        gdtSplashListener.listener = listener;
        return listener;
    }
}
