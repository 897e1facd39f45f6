/*
 * Floating red-packet badge that shows reward progress and unclaimed counts, and plays an opening
 * animation. redPacketOpen posts a signed request. On success the response feeds setInfo and then
 * startAnim. Its slide animations hide the closed-packet images and reveal the amount. The end of
 * the background animation restores the closed look, advances the round counter and notifies the
 * AnimationEnd listener. In ad mode, set by isAdFragment(true, …), that reset is skipped, and
 * adRedPackethave and adRedPacketOpen drive the animations instead. A request failure or a closed
 * reward is also reported through the listener, and the request task holds the view only through a
 * weak reference.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.VideoListAdContent;
import com.belvilor.android.firebull.content.VideoRewardInfoContent;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.firebull.utils.Md5Util;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import java.lang.ref.WeakReference;

public class DragFloatView extends RelativeLayout {
    public ImageView mVideoListBg;

    public CircularProgressView mProgress;
    public TextView mRedAddAmount;
    public TextView mRedTempNum;
    public TextView mRedAdTime;

    public TextView mRedNum;
    public ImageView mRedUpImg;
    public ImageView mRedDownImg;
    /**
     * Optional callback, may be null. animationEnd() fires after a non-ad open cycle or a failed
     * request, and onCloseed() fires when the server answers that the reward is closed.
     */
    public AnimationEnd animationEnd;

    public Animation mRedUpAnim;
    public Animation mRedDownAnim;
    public Animation mRedShowAnim;
    public Animation mRedBgAnim;
    public Animation mAdRedBgAnim;

    /**
     * Set by isAdFragment. While true, the end of the background animation leaves the opened look
     * in place instead of resetting it.
     */
    public boolean mIsAd;
    /**
     * The object last passed to setInfo. The end of the background animation writes to it
     * directly, so setInfo must run before any open animation finishes.
     */
    public VideoRewardInfoContent mVideoListAd;

    /**
     * All three constructors inflate the same layout, bind the same children and load the same
     * five animations. Each also attaches two listeners that chain the open sequence.
     */
    public DragFloatView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_video_list_red_packet, this);
        mVideoListBg = (ImageView) findViewById(R.id.iv_video_list_red_bg);
        mProgress = (CircularProgressView) findViewById(R.id.progress_video_list_red);
        mRedAddAmount = (TextView) findViewById(R.id.tv_red_add_amount);
        mRedTempNum = (TextView) findViewById(R.id.tv_video_list_temp_num);
        mRedNum = (TextView) findViewById(R.id.tv_video_list_red_num);
        mRedAdTime = (TextView) findViewById(R.id.tv_red_ad_time);
        mRedUpImg = (ImageView) findViewById(R.id.img_red_packet_close);
        mRedDownImg = (ImageView) findViewById(R.id.img_red_packet_close_bg);

        mRedUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mRedDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        mRedShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_num_scale);
        mRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_redpacket_bg);
        mAdRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_ad_redpacket_bg);

        // When the bottom slide ends, both closed-packet images are hidden and the amount text is
        // shown with a scale-in. This runs for both the normal and the ad open paths, since both
        // start mRedDownAnim.
        mRedDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRedUpImg.setVisibility(View.GONE);
                mRedDownImg.setVisibility(View.GONE);
                mRedAddAmount.setVisibility(View.VISIBLE);
                // Clears any scale animation still attached so the scale-in restarts from its
                // first frame instead of carrying on an earlier run.
                mRedAddAmount.clearAnimation();
                mRedAddAmount.startAnimation(mRedShowAnim);
            }
        });

        // Ends the normal open cycle. In ad mode nothing happens here, so the opened background
        // stays.
        mRedBgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsAd) {
                    mRedUpImg.setVisibility(View.VISIBLE);
                    mRedDownImg.setVisibility(View.VISIBLE);
                    mRedAddAmount.setVisibility(View.GONE);
                    mVideoListBg.setBackgroundResource(R.drawable.bg_corner_trans_35_black_60);
                    // Advances the round counter on the shared content object itself. mRedTempNum
                    // still shows the old value until setInfo runs again.
                    mVideoListAd.redpackRoundTimes++;
                    if (animationEnd!=null){
                        animationEnd.animationEnd();
                    }

                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, with attributes passed to the superclass.
     */
    public DragFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_video_list_red_packet, this);
        mVideoListBg = (ImageView) findViewById(R.id.iv_video_list_red_bg);
        mProgress = (CircularProgressView) findViewById(R.id.progress_video_list_red);
        mRedAddAmount = (TextView) findViewById(R.id.tv_red_add_amount);
        mRedTempNum = (TextView) findViewById(R.id.tv_video_list_temp_num);
        mRedNum = (TextView) findViewById(R.id.tv_video_list_red_num);
        mRedAdTime = (TextView) findViewById(R.id.tv_red_ad_time);
        mRedUpImg = (ImageView) findViewById(R.id.img_red_packet_close);
        mRedDownImg = (ImageView) findViewById(R.id.img_red_packet_close_bg);

        mRedUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mRedDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        mRedShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_num_scale);
        mRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_redpacket_bg);
        mAdRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_ad_redpacket_bg);

        mRedDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRedUpImg.setVisibility(View.GONE);
                mRedDownImg.setVisibility(View.GONE);
                mRedAddAmount.setVisibility(View.VISIBLE);
                mRedAddAmount.clearAnimation();
                mRedAddAmount.startAnimation(mRedShowAnim);
            }
        });

        mRedBgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsAd) {
                    mRedUpImg.setVisibility(View.VISIBLE);
                    mRedDownImg.setVisibility(View.VISIBLE);
                    mRedAddAmount.setVisibility(View.GONE);
                    mVideoListBg.setBackgroundResource(R.drawable.bg_corner_trans_35_black_60);
                    mVideoListAd.redpackRoundTimes++;
                    if (animationEnd!=null){
                        animationEnd.animationEnd();
                    }
                }
            }
        });
    }

    /**
     * Same setup again, also passing the default style attribute.
     */
    public DragFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_video_list_red_packet, this);
        mVideoListBg = (ImageView) findViewById(R.id.iv_video_list_red_bg);
        mProgress = (CircularProgressView) findViewById(R.id.progress_video_list_red);
        mRedAddAmount = (TextView) findViewById(R.id.tv_red_add_amount);
        mRedTempNum = (TextView) findViewById(R.id.tv_video_list_temp_num);
        mRedNum = (TextView) findViewById(R.id.tv_video_list_red_num);
        mRedAdTime = (TextView) findViewById(R.id.tv_red_ad_time);
        mRedUpImg = (ImageView) findViewById(R.id.img_red_packet_close);
        mRedDownImg = (ImageView) findViewById(R.id.img_red_packet_close_bg);

        mRedUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mRedDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        mRedShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_num_scale);
        mRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_redpacket_bg);
        mAdRedBgAnim = AnimationUtils.loadAnimation(getContext(), R.anim.video_list_ad_redpacket_bg);

        mRedDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRedUpImg.setVisibility(View.GONE);
                mRedDownImg.setVisibility(View.GONE);
                mRedAddAmount.setVisibility(View.VISIBLE);
                mRedAddAmount.clearAnimation();
                mRedAddAmount.startAnimation(mRedShowAnim);
            }
        });

        mRedBgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsAd) {
                    mRedUpImg.setVisibility(View.VISIBLE);
                    mRedDownImg.setVisibility(View.VISIBLE);
                    mRedAddAmount.setVisibility(View.GONE);
                    mVideoListBg.setBackgroundResource(R.drawable.bg_corner_trans_35_black_60);
                    mVideoListAd.redpackRoundTimes++;
                    if (animationEnd!=null){
                        animationEnd.animationEnd();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the badge, amount text and round counter from the given content. The argument must
     * not be null, because every branch dereferences it.
     */
    public void setInfo(VideoRewardInfoContent videoListAd) {
        mVideoListAd = videoListAd;
        // Badge rule: a count below 1 hides the badge, 1 to 99 shows the number, and anything
        // larger is capped. For example, 0 hides it, 7 shows "7" and 150 shows "99+".
        if (mVideoListAd.unReceivedRedpackCount < 1) {
            mRedNum.setVisibility(View.GONE);
        } else {
            if (mVideoListAd.unReceivedRedpackCount > 99) {
                mRedNum.setText("99+");
            } else {
                mRedNum.setText("" + mVideoListAd.unReceivedRedpackCount);
            }
            mRedNum.setVisibility(View.VISIBLE);
        }
        mRedAddAmount.setText(mVideoListAd.rewardFcAmount);
        // The round counter is shown only while redpackCount is below redpackRewardCount. For
        // example, with 2 rounds done and an interval of 5 it reads "2/5". Once the reward count
        // is reached it is hidden.
        if (videoListAd.redpackCount < videoListAd.redpackRewardCount) {
            mRedTempNum.setText(mVideoListAd.redpackRoundTimes + "/" + mVideoListAd.redpackRewardInterval);
            mRedTempNum.setVisibility(View.VISIBLE);
        } else {
            mRedTempNum.setVisibility(View.GONE);
        }
    }

    public void setAdTime(String time) {
        if (mRedAdTime != null)
            mRedAdTime.setText(time);
    }

    /**
     * Only a true isAd changes any text. With a claimed packet the label reads "已领取" (claimed) and
     * the ad timer is hidden; otherwise it reads "免费领取" (free to claim) and the timer is shown. A
     * false isAd only clears the mode flag.
     */
    public void isAdFragment(boolean isAd, boolean isHaveRedpack) {
        mIsAd = isAd;
        if (isAd) {
            if (isHaveRedpack) {
                mRedTempNum.setText("已领取");
                mRedAdTime.setVisibility(View.GONE);
            } else {
                mRedTempNum.setText("免费领取");
                mRedAdTime.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProgress(int progress) {
        if (mProgress != null)
            mProgress.setProgress(progress);
    }

    /**
     * Forwards a progress value together with a time argument to the circular progress view, doing
     * nothing if that child is missing.
     */
    public void setProgress(int progress, int time) {
        if (mProgress != null)
            mProgress.setProgress(progress, time);
    }


    public void setAnimationEndListener(AnimationEnd animationEnd){
        this.animationEnd = animationEnd;
    }

    /**
     * Callbacks from the open sequence. animationEnd also covers request failure, and onCloseed
     * covers a reward closed on the server.
     */
    public interface AnimationEnd{
        void animationEnd(); //动画结束
        void onCloseed(); //红包被关闭了
    }

    public void setRedAddAmount(String amount) {
        mRedAddAmount.setText(amount);
    }

    /**
     * Applies the same badge rule as setInfo, but from a bare count. For example, 100 shows "99+"
     * and -1 hides the badge.
     */
    public void setRedCount(int num) {
        if (num < 1) {
            mRedNum.setVisibility(View.GONE);
        } else {
            if (num > 99) {
                mRedNum.setText("99+");
            } else {
                mRedNum.setText("" + num);
            }
            mRedNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the normal open: both closed-packet images slide out while the background changes and
     * animates. Each clearAnimation lets a repeated call restart from the beginning.
     */
    public void startAnim() {
        mRedUpImg.clearAnimation();
        mRedUpImg.startAnimation(mRedUpAnim);
        mRedDownImg.clearAnimation();
        mRedDownImg.startAnimation(mRedDownAnim);
        mVideoListBg.clearAnimation();
        // The opened background is set before its animation starts, so the animation plays on the
        // opened image. The end listener later swaps it back to the dark rounded background.
        mVideoListBg.setBackgroundResource(R.mipmap.bg_video_list_red_open);
        mVideoListBg.startAnimation(mRedBgAnim);
    }


    /**
     * Ad-mode open: it runs the slides only. The down-slide listener then reveals the amount, and
     * since no background animation runs, no reset or round increment follows.
     */
    public void adRedPacketOpen() {
        //广告手动开启红包
        mRedTempNum.setText("已领取");

        mRedUpImg.clearAnimation();
        mRedUpImg.startAnimation(mRedUpAnim);
        mRedDownImg.clearAnimation();
        mRedDownImg.startAnimation(mRedDownAnim);
    }

    /**
     * Ad-mode "ready" state: it hides the ad timer, labels the packet "点击领取" (tap to claim) and
     * plays the ad background animation on the opened image. mIsAd keeps that animation's end from
     * resetting anything.
     */
    public void adRedPackethave() {
        mRedAdTime.setVisibility(View.GONE);
        mVideoListBg.clearAnimation();
        mRedTempNum.setText("点击领取");
        mVideoListBg.setBackgroundResource(R.mipmap.bg_video_list_red_open);
        mVideoListBg.startAnimation(mAdRedBgAnim);
    }

    /**
     * Starts the reward request. The visual open happens only in onSuccess, after the server
     * replies.
     */
    public void redPacketOpen() {
        //手动开启红包
        new getVideoListRewardTask(this).post();
    }

    /**
     * 获取视频列表总红包任务
     */
    private static class getVideoListRewardTask extends GsonRequestWrapper<VideoListAdContent> {

        /**
         * A weak reference, so a pending request does not keep the view alive. Every callback
         * returns early once the view has been collected.
         */
        public WeakReference<DragFloatView> mWeak;

        private getVideoListRewardTask(DragFloatView dragFloatView) {
            mWeak = new WeakReference<DragFloatView>(dragFloatView);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().VIDEO_LIST_REWARD;
        }

        @Override
        public int getTimeOutMs() {
            // The request times out after 10000 ms, which is 10 seconds.
            return 10000;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            // Signs the request with the MD5 of the uid from the common post parameters joined to
            // a fixed suffix string.
            params.put("sign", Md5Util.getMD5((String) params.get("uid") + "SIGN_SALT_PLACEHOLDER"));
            return params;
        }

        /**
         * Runs on the response. It bails out if the view is gone or has no context.
         */
        @Override
        public void onSuccess(VideoListAdContent content) {
            DragFloatView dragFloatView = mWeak.get();
            if (dragFloatView == null || dragFloatView.getContext() == null) {
                return;
            }
            // A successful reply refreshes the view, plays the open animation and hands the new
            // reward info to AppAdUtil. A failed reply whose message is "奖励已关闭" (reward closed)
            // shows that message and calls onCloseed. Any other failed reply, including a null
            // one, does nothing.
            if (content != null && content.success) {
                dragFloatView.setInfo(content.videoRewardInfo);
                dragFloatView.startAnim();
                AppAdUtil.getInstance().setVideoListAD(content.videoRewardInfo);
            } else if (content != null && TextUtils.equals(content.msg, "奖励已关闭")) {
                UIUtils.INSTANCE.showShortMessage(dragFloatView.getContext(), content.msg);
                if (dragFloatView.animationEnd != null) {
                    dragFloatView.animationEnd.onCloseed();
                }
            }
        }

        /**
         * Treated like any failure for the view. A 403 code also logs the user out of the
         * application.
         */
        @Override
        public void onAuthFailure(int errorCode) {
            donateFail();
            if (errorCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int statusCode, VolleyError arg0) {
           donateFail();
        }
        /**
         * Shared failure path. It calls animationEnd so the owner can move on as though the cycle
         * finished, then shows "领取失败" (claim failed) as a long message.
         */
        private void donateFail() {
            DragFloatView dragFloatView = mWeak.get();
            if (dragFloatView == null || dragFloatView.getContext() == null) {
                return;
            }
            if (dragFloatView.animationEnd != null) {
                dragFloatView.animationEnd.animationEnd();
            }
            UIUtils.INSTANCE.showLongMessage(dragFloatView.getContext(), "领取失败");

        }

        /**
         * Sends the request as a POST and parses the reply as VideoListAdContent.
         */
        public void post() {
            start(Request.Method.POST, VideoListAdContent.class);
        }

    }
}
