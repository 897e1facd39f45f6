/*
 * Shows one rendered draw-video ad together with a floating reward bubble that counts down and
 * then lets the user claim a reward from the server. initView starts the ad load and reads the
 * countdown length from the video-list ad config. onFragmentResume decides whether the bubble
 * shows and starts a one-second timer, and the timer's last tick sets isReceive and makes the
 * bubble clickable. A click posts getADRewardTask, whose result sets isComplete or re-enables the
 * bubble. Pausing stops the timer but keeps curTime, so the countdown continues on the next
 * resume.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.drawvod.ADMobGenDrawVod;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVod;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ad.CsjAdConfig;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.VideoListAdContent;
import com.belvilor.android.firebull.content.VideoRewardInfoContent;
import com.belvilor.android.firebull.ui.widget.DragFloatView;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.Md5Util;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TTAdDetaFragment extends BaseFragment implements View.OnClickListener {
    public LinearLayout mAdDetailLayout;
    public RelativeLayout mAdClickRl;
    public ImageView mAdPicIv;
    public RelativeLayout adPicRl;
    public ADMobGenDrawVod adMobGenDrawVod;
    public TextView mAdTitleTv, mAdDescTv;
    public int mPosition;
    public VideoRewardInfoContent mVideoAd;
    public DragFloatView mDragFloatView;
    public Timer mTimer;
    public TimerTask mTimerTask;
    /**
     * Seconds left on the countdown; each time initView runs it is reset from adRedpackCountdown,
     * or to 8 when there is no config.
     */
    public int curTime;
    /**
     * isReceive turns true when the countdown ends and gates both starting the timer and making
     * the bubble clickable; isComplete turns true after a successful claim.
     */
    public boolean isComplete, isReceive;

    @Override
    public String getFragmentRefer() {
        return "pv_detail";
    }

    public static TTAdDetaFragment getInstance(int position) {
        TTAdDetaFragment fragment = new TTAdDetaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("position");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ad_detail;
    }

    @Override
    public void initView() {
        mAdDetailLayout = (LinearLayout) mRootView.findViewById(R.id.ll_ad_detail);
        mAdClickRl = (RelativeLayout) mRootView.findViewById(R.id.rl_ad_click);
        mAdPicIv = (ImageView) mRootView.findViewById(R.id.iv_ad_pic);
        mAdTitleTv = (TextView) mRootView.findViewById(R.id.tv_ad_title);
        mAdDescTv = (TextView) mRootView.findViewById(R.id.tv_ad_desc);
        mDragFloatView = (DragFloatView) mRootView.findViewById(R.id.dragfloat_view);
        // The bubble receives the current isReceive value when the view is built; the value is
        // false unless the countdown already ended during this fragment's life.
        mDragFloatView.isAdFragment(true, isReceive);
        adPicRl = (RelativeLayout) mRootView.findViewById(R.id.rl_ad_pic);
        adPicRl.setOnClickListener(this);
        mDragFloatView.setOnClickListener(this);
        loadDrawNativeAd();

        mVideoAd = AppAdUtil.getInstance().getVideoListAd();

        // With reward disabled the bubble is hidden at once; onFragmentResume repeats this check
        // together with the claim limit.
        if (mVideoAd != null) {
            curTime = mVideoAd.adRedpackCountdown;
            if (!mVideoAd.enableAdReward) {
                mDragFloatView.setVisibility(View.GONE);
            }
        } else {
            curTime = 8;
        }


    }

    @Override
    public void initData() {

    }


    /**
     * 加载信息流广告
     */
    private void loadDrawNativeAd() {
        // Requests one ad. When it arrives, the first element is rendered and its view replaces
        // whatever adPicRl held, so repeated loads never stack views. The video, exposure and
        // click callbacks are empty, and a failed load leaves the container unchanged.
        adMobGenDrawVod = new ADMobGenDrawVod(mActivity, 0);
        adMobGenDrawVod.setListener(new ADMobGenDrawVodListener() {
            @Override
            public void onADReceiv(List<IADMobGenDrawVod> elementList) {
                IADMobGenDrawVod drawVod = elementList.get(0);
                drawVod.setADMobGenVideoListener(new ADMobGenDrawVodVideoListener() {
                    @Override
                    public void onVideoLoad(IADMobGenDrawVod elementVideo) {
                        // 视频资源加载完毕（可以不关注）
                    }

                    @Override
                    public void onVideoStart(IADMobGenDrawVod elementVideo) {
                        //视频开始播放了（可以不关注）
                    }

                    @Override
                    public void onVideoComplete(IADMobGenDrawVod elementVideo) {
                        //视频播放完成了（可以不关注）
                    }

                    @Override
                    public void onVideoError(IADMobGenDrawVod elementVideo, String msg) {
                        // 视频播放出错了，告知出错原因（可以不关注）
                    }

                    @Override
                    public void onVideoPause(IADMobGenDrawVod elementVideo) {
                        //视频暂停了（可以不关注）
                    }
                });

                //视频准备好了，咱们只需要调用 render 就可以了，view会自动处理
                drawVod.render();
                adPicRl.removeAllViews();
                adPicRl.addView(drawVod.getView());

            }

            @Override
            public void onADExposure(IADMobGenDrawVod elementVideo) {
                //信息流广告曝光
            }

            @Override
            public void onADClick(IADMobGenDrawVod elementVideo) {
                //信息流广告点击
            }

            @Override
            public void onADFailed(String exception) {
                //信息流广告加载异常
            }
        });

        /**
         * 参数，加载广告的数量
         */
        adMobGenDrawVod.loadAd(1);
    }

    @Override
    public void onDestroy() {
        // Releases the ad object and clears the field so later calls see null.
        if (adMobGenDrawVod != null) {
            adMobGenDrawVod.destroy();
            adMobGenDrawVod = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentPause() {
        // Stopping the timer on pause halts the countdown while the page is off screen; curTime is
        // kept, so the countdown resumes from the same value.
        destroyTimer();
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        // The bubble hides when there is no config, reward is off, or claims have reached the
        // limit; for example, a limit of 3 with 3 already claimed gives 0 and hides it. Otherwise
        // the countdown runs only while the network is connected.
        if (mVideoAd == null || !mVideoAd.enableAdReward ||
                (mVideoAd.adLimitRewardCount - mVideoAd.adRedpackCount) <= 0) {
            mDragFloatView.setVisibility(View.GONE);

        } else {
            if (NetworkUtil.isConnected(mActivity)) {
                initTimer();
            }
        }
        // The bubble stays unclickable until the countdown ends, and again after a successful
        // claim.
        if (isComplete || !isReceive) {
            mDragFloatView.setClickable(false);
        }


        super.onFragmentResume();
    }


    /**
     * Cancels both the timer and the task and sets them to null, so calling it twice does no harm,
     * as the final tick does right after its own cancel.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    public void initTimer() {
        // No timer starts once the countdown has finished. The first tick runs immediately and
        // later ticks follow one second apart, so each resume takes a second off at once.
        if (!isReceive) {
            this.mTimer = new Timer();
            this.mTimerTask = new VideoTimerTask(this);
            this.mTimer.schedule(this.mTimerTask, 0, 1 * 1000);
        }
    }

    /**
     * Holds the fragment weakly so the timer thread does not keep it alive, and moves each tick to
     * the UI thread because the tick touches views. Starting from 8, the ticks at 0 to 6 seconds
     * show 7s down to 1s, and the tick at 7 seconds, finding curTime 1, unlocks the claim.
     */
    private static class VideoTimerTask extends TimerTask {

        public WeakReference<TTAdDetaFragment> mOwner;

        private VideoTimerTask(TTAdDetaFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            TTAdDetaFragment fragment = mOwner.get();
            if (fragment == null) {
                return;
            }
            fragment.mActivity.runOnUiThread(() -> {
                if (fragment.curTime > 1) {
                    fragment.curTime--;
                    fragment.mDragFloatView.setAdTime(fragment.curTime + "s");
                } else {
                    fragment.isReceive = true;
                    fragment.mDragFloatView.setClickable(true);
                    fragment.mDragFloatView.adRedPackethave();
                    // Cancels this task and tears down the timer, so the unlock runs only once.
                    cancel();
                    fragment.destroyTimer();
                }

            });
        }
    }

    @Override
    public void onClick(View view) {

        if (view == mDragFloatView) {
            // Clicks are disabled while the claim is in flight so it cannot be sent twice; the
            // task re-enables them on every failure path.
            mDragFloatView.setClickable(false);
            new getADRewardTask(CsjAdConfig.getTtadAdAppid(), TTAdDetaFragment.this).post();
        }
    }

    /**
     * 领取广告红包奖励
     */
    private static class getADRewardTask extends GsonRequestWrapper<VideoListAdContent> {

        /**
         * Id sent with the claim; the click handler passes the ad app id from CsjAdConfig.
         */
        public String mAdId;
        public WeakReference<TTAdDetaFragment> mWeak;

        @Override
        public int getTimeOutMs() {
            // Ten-second request timeout for the claim.
            return 10000;
        }

        public void post() {
            this.start(Request.Method.POST, VideoListAdContent.class);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().VIDEO_LIST_AD_RECEIVE;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the common POST params for this URL, then adds adId and a sign, which is
            // the MD5 of uid, adId and a fixed suffix joined in that order; the uid is whatever
            // the common params hold.
            ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
            String uid = postParams.get("uid");
            postParams.put("adId", mAdId);
            postParams.put("sign", Md5Util.getMD5(uid + mAdId + "YOUR_AD_REWARD_SIGN_KEY"));
            return postParams;
        }

        private getADRewardTask(String adId, TTAdDetaFragment fragment) {
            mAdId = adId;
            mWeak = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(VideoListAdContent content) {
            // The result is dropped if the fragment was collected or its activity is finishing,
            // because its views may be gone.
            TTAdDetaFragment fragment = mWeak.get();
            if (fragment == null) {
                return;
            }
            Activity activity = fragment.mActivity;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Three outcomes. Success opens the red packet, shows the amount and increments the
            // claim count on the object AppAdUtil returns. The server's reward-closed message
            // turns reward off in this fragment's config and hides the bubble. Anything else
            // re-enables the bubble for a retry.
            if (content != null && content.success) {
                fragment.isComplete = true;
                fragment.mDragFloatView.adRedPacketOpen();
                fragment.mDragFloatView.setRedAddAmount("+" + content.redpackInfo.amount);
                AppAdUtil.getInstance().getVideoListAd().adRedpackCount++;
            } else if (content != null && TextUtils.equals(content.msg, "红包奖励已关闭")) {
                if (fragment.mVideoAd != null) {
                    fragment.mVideoAd.enableAdReward = false;
                }
                fragment.mDragFloatView.setVisibility(View.GONE);
                UIUtils.INSTANCE.showLongMessage(fragment.mActivity, content.msg);
            } else {
                fragment.mDragFloatView.setClickable(true);
                UIUtils.INSTANCE.showLongMessage(fragment.mActivity, "领取失败");
            }
        }

        /**
         * Shared failure path for network and auth errors; it makes the same liveness checks as
         * onSuccess, then re-enables the bubble for a retry.
         */
        private void donateFail() {
            TTAdDetaFragment fragment = mWeak.get();
            if (fragment == null) {
                return;
            }
            Activity activity = fragment.mActivity;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            fragment.mDragFloatView.setClickable(true);
            UIUtils.INSTANCE.showLongMessage(fragment.mActivity, "领取失败");
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            donateFail();
        }

        @Override
        public void onAuthFailure(int errorCode) {
            donateFail();
            // A 403 additionally logs the user out.
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

    }
}
