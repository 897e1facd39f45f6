/*
 * Decides at app launch whether a splash ad is shown and through which ad network, then steers the
 * launch activity toward its jump. checkShowAd is the entry point: with ads off it jumps at once;
 * on the first launch it requests a CSJ (TTAdSdk) splash, unless the partner id is "0008"; on
 * later launches it loads the aggregated ADMobGen splash view if an ad id is configured. Provider
 * callbacks share this object's flags with the activity's handler: they cancel message 3, call
 * jump, or post message 1. adOnPrepared starts a countdown that showJumpTipTime advances by
 * reposting message 2 each second, and onResume re-arms it.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.content.BaseAdConfigContent;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The aggregated splash view reports to this object; onADFailed, onADClick and onAdClose below are
 * its callbacks.
 */
public class LaunchSplashAdView implements ADMobGenSplashAdListener {

    public LaunchActivity mActivity;
    public String adSource = "";

    public LaunchSplashAdView(LaunchActivity activity){
        mActivity=activity;
    }

    /**
     * Set true only by the skip-text click in adOnPrepared; the Baidu dismiss callback jumps only
     * when it is set.
     */
    public boolean waitingOnRestart = false;
    /**
     * Set by an aggregated-ad click or close, so onResume posts message 1 and moves on after the
     * user returns from the ad.
     */
    public boolean readyJump = false;
    /**
     * Shared by the Baidu and GDT paths: once an ad has presented, later failure callbacks return
     * early and leave the shown ad alone.
     */
    public boolean bdAdLoadSuccess;
    public boolean isAdSkip;

    /**
     * Seconds left on the skip countdown; adOnPrepared raises it to at least 3 and each
     * showJumpTipTime call lowers it by one.
     */
    public int skipTime;

    public SplashAD splashAD;//广点通开屏广告

    public ADMobGenSplashView adMobGenSplashView;//聚合开屏广告控件
    public boolean isShowWqAd; //是否展示自有广告
    public boolean wqAdLoadFailed;//自有广告请求是否失败
    public boolean bdAdLoadFailed;//百度广告请求是否失败
    /**
     * Read by every provider callback: when true they return early, so a late answer does not
     * trigger a second jump.
     */
    public boolean isRequestTimeOut;

    public void checkShowAd(){

        // If either the global ad flag or the splash setting is off, no request is made and the
        // activity jumps straight away.
        if(Config.AD_OPENED && AppAdUtil.getInstance().isSplashAdEnable()){
            isShowWqAd = false; //是否展示自有广告
            if(isShowWqAd){
                showWaquSplashAd();
            }else{
                //是否是第一次启动应用
                if(PrefsUtil.getCommonBooleanPrefs("first_launch", true)){
                    if(TextUtils.equals(Config.PARTNER_ID,"0008")){
                        mActivity.jump();
                    }else {
                        loadSplashAd();
                    }
                    PrefsUtil.saveCommonBooleanPrefs("first_launch", false);
                    return;
                }
                BaseAdConfigContent.Splash adSplash = AppAdUtil.getInstance().getAdSplash();

                // With no splash config or an empty adId, the aggregated view is never created.
                if (adSplash == null || StringUtil.isNull(adSplash.adId)) {
                    mActivity.jump();
                } else {
                    initAd();
                }
            }
        }else{
            mActivity.jump();
        }
    }

    /**
     * Adds the aggregated view to the activity's ad container before loadAd, so the view already
     * has a parent; results come back through this class's listener methods.
     */
    private void  initAd(){
        adMobGenSplashView = new ADMobGenSplashView(mActivity, -1.0, 0);
        adMobGenSplashView.setImmersive(true);
        adMobGenSplashView.setListener(this);
        mActivity.mBaiduAdRlayout.addView(adMobGenSplashView);
        adMobGenSplashView.loadAd();
    }

    private void loadSplashAd(){

        adSource="csj";
        // The CSJ path hides the activity's jump text; GDT and adOnPrepared make it visible again.
        mActivity.mJumpAdTv.setVisibility(View.GONE);

        //step2:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        //step3:创建AdSlot对象，设置广告相关参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CsjAdConfig.getTtadAdSplashid())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // All three load outcomes follow one pattern: ignore the call after a timeout,
            // otherwise cancel message 3 and, on failure, jump.
            @MainThread
            @Override
            public void onError(int code, String message) {
                if (isRequestTimeOut) {
                    return;
                }
                mActivity.getHandler().removeMessages(3);
                mActivity.jump();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (isRequestTimeOut) {
                    return;
                }
                // Message 3 is cancelled before the null check, so a null ad returns here with
                // nothing left pending from this class.
                mActivity.getHandler().removeMessages(3);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The container is cleared first so only the CSJ view is shown; without a view the
                // activity jumps, but the interaction listener below is still attached.
                if (view != null) {
                    //把SplashView 添加到ViewGroup中
                    mActivity.mBaiduAdRlayout.removeAllViews();
                    mActivity.mBaiduAdRlayout.addView(view);
                } else {
                    mActivity.getHandler().removeMessages(3);
                    mActivity.jump();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    // Skip and time-over both post message 1, the same message onAdClose posts and
                    // showJumpTipTime posts when the countdown ends.
                    @Override
                    public void onAdSkip() {
                        mActivity.getHandler().sendEmptyMessage(1);
                    }

                    @Override
                    public void onAdTimeOver() {
                        mActivity.getHandler().sendEmptyMessage(1);
                    }
                });

                //增加下载监听
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        public boolean hasShow = false;

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }

                        @Override
                        public void onIdle() {
                        }
                    });
                }
            }

            @MainThread
            @Override
            public void onTimeout() {
                if (isRequestTimeOut) {
                    return;
                }
                mActivity.getHandler().removeMessages(3);
                mActivity.jump();
            }
        }, 4500);
    }


    private void showBaiduAd(){

        // Logs an adreq event, then constructs the Baidu SplashAd, which renders into the ad
        // container, and schedules message 3 4500 ms later; each outcome callback below cancels or
        // ignores it.
        adSource="baidu";

        final String adKey = AppAdUtil.getInstance().getSplashAdId();
        // An empty configured key skips the Baidu request entirely.
        if(StringUtil.isNull(adKey)){
            mActivity.jump();
            return;
        }

        Analytics.getInstance().event("adreq",
                "adid:"+adKey,
                "refer:"+mActivity.getRefer(),
                "type:"+adSource,
                "rseq:"+mActivity.getReferSeq());

        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                if (isRequestTimeOut) {
                    return;
                }
                // Dismissal jumps only after the user pressed the skip text (waitingOnRestart);
                // otherwise the countdown drives the exit.
                if (waitingOnRestart) {
                    mActivity.jumpWhenCanClick();
                }
            }

            @Override
            public void onAdPresent() {
                bdAdLoadSuccess = true;
                Analytics.getInstance().event("adget",
                        "adid:"+adKey,
                        "refer:"+mActivity.getRefer(),
                        "type:"+adSource,
                        "rseq:"+mActivity.getReferSeq());
                // A present that arrives after the timeout is still logged as adget, but the
                // container is hidden and no countdown starts.
                if (isRequestTimeOut) {
                    mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                    return;
                }
                mActivity.getHandler().removeMessages(3);

                adOnPrepared("baidu", adKey);
            }

            @Override
            public void onAdFailed(String msg) {
                LogUtil.d("-------error msg = " + msg +  ",adKey = " + adKey);
                // A failure after a successful present is ignored, so the shown ad is not hidden.
                if (bdAdLoadSuccess) {
                    return;
                }
                mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                bdAdLoadFailed = true;
                if (isRequestTimeOut) {
                    return;
                }
                mActivity.getHandler().removeMessages(3);
                mActivity.jump();
            }

            @Override
            public void onAdClick() {
                Analytics.getInstance().event("adcli",
                        "refer:"+mActivity.getRefer(),
                        "adid:"+adKey,
                        "type:"+adSource,
                        "rseq:"+mActivity.getReferSeq());
            }
        };

        // The SplashAd object is not kept; every result arrives through the listener.
        new SplashAd(mActivity, mActivity.mBaiduAdRlayout, listener, adKey, true);
        mActivity.getHandler().sendEmptyMessageDelayed(3, 4500);

    }

    /**
     * 请求广点通广告
     */
    private void showGdtAd(final String posId) {
        adSource="gdt";
        if(StringUtil.isNull(posId)){
            mActivity.jump();
            return;
        }
        // The jump text is made visible because it is passed to SplashAD as its skip view.
        mActivity.mJumpAdTv.setVisibility(View.VISIBLE);

        Analytics.getInstance().event("adreq",
                "adid:"+posId,
                "refer:"+mActivity.getRefer(),
                "type:"+adSource,
                "rseq:"+mActivity.getReferSeq());

        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADClicked() {
                Analytics.getInstance().event("adcli",
                        "refer:"+mActivity.getRefer(),
                        "adid:"+posId,
                        "type:"+adSource,
                        "rseq:"+mActivity.getReferSeq());
            }

            @Override
            public void onADDismissed() {
                if (isRequestTimeOut) {
                    return;
                }
                // Unlike Baidu, a GDT dismissal always jumps unless the request timed out.
                mActivity.jumpWhenCanClick();
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADPresent() {
                bdAdLoadSuccess = true;
                Analytics.getInstance().event("adget",
                        "adid:"+posId,
                        "refer:"+mActivity.getRefer(),
                        "type:"+adSource,
                        "rseq:"+mActivity.getReferSeq());
                if (isRequestTimeOut) {
                    mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                    return;
                }
                mActivity.getHandler().removeMessages(3);
                // Passing "gdt" makes adOnPrepared skip the countdown and click handler; onADTick
                // updates the text instead.
                adOnPrepared("gdt",posId);
            }

            @Override
            public void onADTick(long millisUntilExpire) {
                mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
                // Example: 2600 ms left gives 2.6 s, rounded to 3, and "3" is formatted into
                // ad_jump_des.
                String text = String.format(mActivity.getString(R.string.ad_jump_des), String.valueOf(Math.round(millisUntilExpire / 1000f)));
                mActivity.mJumpAdTv.setText(text);
            }

            @Override
            public void onNoAD(AdError e) {
                LogUtil.d("-------gdt error msg = " + e);
                if (bdAdLoadSuccess) {
                    return;
                }
                mActivity.mBaiduAdRlayout.setVisibility(View.GONE);
                bdAdLoadFailed = true;
                if (isRequestTimeOut) {
                    return;
                }
                mActivity.getHandler().removeMessages(3);
                mActivity.jump();
            }

            @Override
            public void onADLoaded(long expireTime) {

            }
        };

        splashAD = new SplashAD(mActivity, mActivity.mJumpAdTv, posId, listener, 0);
        splashAD.fetchAndShowIn(mActivity.mBaiduAdRlayout);
    }

    /**
     * Logs addis, then reads the skip time and whether skipping is allowed from AppAdUtil.
     * Example: a configured skip time of 1 becomes 3, while 5 stays 5. For non-GDT ads it posts
     * message 2 to start showJumpTipTime's countdown and makes the jump text clickable.
     */
    private void adOnPrepared(String type,String adid){
        Analytics.getInstance().event("addis",
                "refer:"+mActivity.getRefer(),
                "adid:"+adid,
                "type:"+type,
                "rseq:"+mActivity.getReferSeq());
        mActivity.getHandler().removeMessages(3);
        skipTime = AppAdUtil.getInstance().getSkipTime();
        isAdSkip = AppAdUtil.getInstance().isSplashKiped();
        mActivity.mJumpAdTv.setVisibility(View.VISIBLE);
        if (skipTime < 3) {
            skipTime = 3;
        }

        if(!"gdt".equals(type)) {
            mActivity.getHandler().sendEmptyMessage(2);
            mActivity.mJumpAdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing unless skipping is allowed; when it is, it marks
                    // waitingOnRestart, posts message 1 and logs adskip.
                    if (isAdSkip) {
                        waitingOnRestart = true;
                        mActivity.getHandler().sendEmptyMessage(1);

                        Analytics.getInstance().event("adskip",
                                "refer:"+mActivity.getRefer(),
                                "adid:"+adid,
                                "type:"+type,
                                "rseq:"+mActivity.getReferSeq());
                    }
                }
            });
        }
    }

    /**
     * 展示自有开屏广告
     */
    private void showWaquSplashAd() {


        //如果当前无网络
        if (!NetworkUtil.isConnected(mActivity)) {
            // Offline: jump if the app's own ad was chosen, otherwise only record the failure.
            if (isShowWqAd) {
                mActivity.jump();
            } else {
                wqAdLoadFailed = true;
            }
            return;
        }

        if(isShowWqAd) {
            mActivity.getHandler().sendEmptyMessageDelayed(3, 4500);
        }
    }

    /**
     * A false flag restarts the countdown one second later; readyJump posts message 1 at once.
     */
    public void onResume(boolean isFres) {
        if (!isFres) {
            mActivity.getHandler().sendEmptyMessageDelayed(2, 1000);
        }
        if (readyJump) {
            mActivity.getHandler().sendEmptyMessage(1);
        }
    }

    /**
     * One countdown tick: shows the skippable or non-skippable text with skipTime, then either
     * decrements and reposts message 2 after a second, or posts message 1 at zero. Example from 3:
     * the text shows 3, 2, 1, 0 about a second apart, and the tick that shows 0 posts message 1.
     */
    public void showJumpTipTime() {
        // Once the activity is finishing, no text is set and nothing is rescheduled.
        if (mActivity.isFinishing()) return;
        if (mActivity.mJumpAdTv != null) {
            String text = null;
            if (isAdSkip) {
                text = String.format(mActivity.getString(R.string.ad_jump_des), String.valueOf(skipTime));
            } else {
                text = String.format(mActivity.getString(R.string.ad_no_jump_des), String.valueOf(skipTime));
            }

            mActivity.mJumpAdTv.setText(text);
        }
        if (!mActivity.isFinishing()) {
            if (skipTime > 0) {
                --skipTime;
                //每秒刷新一次倒计时
                mActivity.getHandler().sendEmptyMessageDelayed(2, 1000);
            } else {
                mActivity.getHandler().sendEmptyMessage(1);
            }
        }
    }

    private void showToast(String msg) {
    }

    @Override
    public void onADReceiv() {
    }

    @Override
    public void onADFailed(String s) {
        // Same pattern as the CSJ failures: ignored after a timeout, otherwise message 3 is
        // cancelled and the activity jumps.
        if (isRequestTimeOut) {
            return;
        }
        mActivity.getHandler().removeMessages(3);
        mActivity.jump();
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClick() {
        readyJump = true;
    }

    @Override
    public void onAdClose() {
        // Closing the aggregated ad moves on immediately via message 1.
        readyJump = true;
        mActivity.getHandler().sendEmptyMessage(1);
    }

}
