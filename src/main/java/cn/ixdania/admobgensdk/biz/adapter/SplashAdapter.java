/*
 * Drives a splash view on top of BaseAdAdapter and reports the first exposure, click and load
 * through AdReporter. For a fixed set of SDKs it adds its own skip button with a five-second
 * countdown that closes the ad. The button can be added from onADExposure, from a window-focus
 * listener, or from a main-thread task posted 1500 ms after onADReceiv, and showJumpView makes
 * sure only one is created. Closing through the button, the timer's end or onAdClose runs the base
 * close once and stops the handler and timer; release also clears the button.
 */
package cn.ixdania.admobgensdk.biz.adapter;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.frequency.FrequencyCache;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashCallBack;
import cn.ixdania.admobgensdk.util.AdLogger;

public class SplashAdapter extends BaseAdAdapter<ADMobGenSplashView> implements ADMobGenSplashAdListener, IADMobGenSplashCallBack {

    public boolean exposureReported;
    public boolean clickReported;
    /**
     * Guards super.onAdClose so the skip click, the countdown's finish and an SDK close do not
     * each close the ad.
     */
    public boolean closeHandled;
    public boolean receiveReported;
    public boolean immersive;
    /**
     * Set only by the delayed task, so the focus listener starts showing the button only after the
     * 1500 ms delay has passed.
     */
    public boolean windowFocused;
    /**
     * Tied to the main looper so the delayed task touches views on the UI thread. stopTimers sets
     * it to null, after which onADReceiv no longer schedules anything.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public CountDownTimer countDownTimer;
    public TextView jumpView;
    public final FrequencyCache callback;

    public SplashAdapter(ADMobGenSplashView ad, IADMobGenConfiguration configuration, FrequencyCache cache) {
        super(ad, configuration);
        if (ad != null) {
            this.immersive = ad.isImmersive();
        }
        this.callback = cache;
    }

    @Override
    public void onADExposure() {
        AdLogger.log(sdkName + "_onADExposure");
        if (canNotify()) {
            if (isSupportedSdk()) {
                showJumpView();
            }

            // The listener hears only the first exposure, since exposureReported is checked here
            // before it is set below.
            if (!exposureReported && ad.getListener() != null) {
                ad.getListener().onADExposure();
            }
        }
        if (!exposureReported) {
            AdReporter.report(sdkName, posId, "display", adIndex);
            exposureReported = true;
            if (callback != null) {
                callback.recordShow(sdkName);
            }
        }
    }

    @Override
    public void onADClick() {
        super.onADClick();
        if (!clickReported) {
            AdReporter.report(sdkName, posId, "click", adIndex);
        }
        clickReported = true;
    }

    @Override
    public void onADReceiv() {
        super.onADReceiv();
        if (!receiveReported) {
            if (canNotify() && handler != null && isSupportedSdk()) {
                // Lets a later focus gain add the button once windowFocused is set, which covers a
                // window that lacked focus when the delayed task ran.
                ad.addADMobGenSplashWindowFocusChangedListener(new ADMobGenSplashView.ADMobGenSplashWindowFocusChangedListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (windowFocused && hasFocus) {
                            showJumpView();
                        }
                    }
                });
                // try to add the skip button once the view had time to gain focus
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowFocused = true;
                        showJumpView();
                    }
                }, 1500);
            }
            AdReporter.report(sdkName, posId, "success", adIndex);
        }
        receiveReported = true;
    }

    @Override
    public void onAdClose() {
        if (!closeHandled) {
            closeHandled = true;
            super.onAdClose();
        }
        stopTimers();
    }

    private void showJumpView() {
        // Requires window focus and no existing button, so repeated calls from exposure, focus and
        // the delayed task add at most one button.
        if (jumpView == null && canNotify() && ad.hasWindowFocus()) {
            try {
                jumpView = AdLogoUtil.getDefaultJumpView(ad.getContext());
                ad.addView(jumpView, AdLogoUtil.getDefaultJumpViewLayoutParams(ad.getContext(), immersive));
                jumpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the listener first so a second tap cannot trigger a second close.
                        jumpView.setOnClickListener(null);
                        onAdClose();
                    }
                });
                startCountDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCountDown() {
        // Cancels any earlier countdown and also removes the pending delayed task from the
        // handler.
        stopTimers();
        // Runs five seconds with half-second ticks, and the label shows the remaining time rounded
        // to whole seconds: 4500 ms gives 5 and 3200 ms gives 3.
        countDownTimer = new CountDownTimer(5000, 500) {
            @Override
            public void onTick(long l) {
                if (canNotify() && jumpView != null && jumpView.getParent() != null) {
                    jumpView.setText(Math.round((float) l / 1000) + "  |  跳过");
                } else {
                    // Cancelling the timer here also prevents onFinish, so a detached button ends
                    // the countdown without closing the ad.
                    stopTimers();
                }
            }

            @Override
            public void onFinish() {
                if (canNotify() && jumpView != null && jumpView.getParent() != null) {
                    jumpView.setText("0  |  跳过");
                }
                // Closes the ad whether or not the button is still attached.
                onAdClose();
            }
        };
        countDownTimer.start();
    }

    private void stopTimers() {
        releaseHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    // SDKs whose splash gets the built-in skip button
    private boolean isSupportedSdk() {
        return "AdMob".equalsIgnoreCase(sdkName)
                || "baidu".equalsIgnoreCase(sdkName)
                || "inmobi".equalsIgnoreCase(sdkName)
                || "mobvsita".equalsIgnoreCase(sdkName)
                || "toutiao".equalsIgnoreCase(sdkName);
    }

    @Override
    public void release() {
        super.release();
        stopTimers();
        jumpView = null;
    }
}
