/*
 * Player overlay that shows one CoinVideo's counters, publisher, ad tip and product card, and
 * turns taps into votes, likes, follows, shares, gifts and page launches. setVideo binds the
 * video. Later redraws go through updateRemainVoteCount, which combines the video's own fields
 * with a vote quota shared through common prefs. Votes and likes run as network tasks that hold
 * the view weakly, and their callbacks write results back into mVideo before redrawing. The view
 * listens to EventHandler only while attached, and isAttached also gates animations and task
 * callbacks; mVideo must be bound before events arrive, since onEventChange reads it unchecked.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.dialog.ShareDialog;
import com.belvilor.android.firebull.dialog.VideoDiamondDialog;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.model.Ad;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.VerifyPopupActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.animation.AnimationUtils;
import com.belvilor.android.firebull.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.ui.widget.WaveView;
import com.belvilor.android.firebull.ui.widget.like.LikeButton;
import com.belvilor.android.firebull.ui.widget.like.OnLikeListener;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class PlayerTopView extends RelativeLayout implements View.OnClickListener, EventHandler.OnEventChangeListener, OnLikeListener {
    /**
     * True between onAttachedToWindow and onDetachedFromWindow. startShareAnimate and both request
     * tasks test it before touching the view.
     */
    public boolean isAttached;
    /**
     * Set by doVote before a vote request starts, and cleared by every VoteVideoTask callback
     * whose owner is still reachable.
     */
    public boolean isPraising;
    public CircleImageView mCircleImgIv;
    public ImageView mShareView;
    public TextView mVoteCountTv;
    public VideoDiamondDialog mVideoDiamondDialog;
    public TextView mDiamondCountTv;
    public TextView mHeatCountTv;
    public ShareDialog mShareDialog;
    public TextView mCommentCountTv;
    /**
     * Despite the name, tapping it asks UserFollower to follow the publisher. It is hidden for the
     * viewer's own video and for publishers already followed.
     */
    public ImageView mLikeBtn;
    public TextView mLikeCountTv;
    public TextView mShareCountTv;
    public TextView mVideoTitleTv;
    public TextView mUserNameTv;
    public ImageView mVipFlagIv;
    public ImageView mLiveFlagIv;
    public WaveView mWaveView;
    public LinearLayout mAdIntroLayout;
    public TextView mTextAdTv;
    public TextView mAdAdTv;
    public ImageView mGiftDonateIv;
    /**
     * The video shown now. Most methods read it without a null check, so setVideo or onResume must
     * run first. The tasks change it in place.
     */
    public CoinVideo mVideo;
    public LinearLayout mLikeCountLl;
    /**
     * Referrer given to setVideo and passed on to the dialogs, follow actions and analytics
     * events.
     */
    public String mRefer;
    /**
     * Heart toggle. Its liked and unLiked callbacks send the same request, and
     * updateRemainVoteCount copies mVideo.liked back into it.
     */
    public LikeButton likeButton;
    public TextView mVideoProductTv;
    public TextView mProductBrokerageTv;

    /**
     * Set by the host. Without it a gift tap does nothing.
     */
    public OnShowGiftPanelListener mShowGiftListener;
    /**
     * Without it a tap on the comment counter does nothing.
     */
    public OnShowCommentListener mShowCommentListener;

    public PlayerTopView(Context context) {
        super(context);
        // The layout must be inflated before init looks up the child views, so every constructor
        // keeps this order.
        inflate(getContext(), R.layout.include_player_top, this);

        init();
    }

    public PlayerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_player_top, this);

        init();
    }

    public PlayerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_player_top, this);

        init();
    }

    /**
     * Caches the child views of the inflated layout, then wires their listeners. An id missing
     * from the layout gives null here, and setListeners would then fail on it.
     */
    private void init() {
        mDiamondCountTv = (TextView) findViewById(R.id.tv_bull_diamond_count);
        mHeatCountTv = (TextView) findViewById(R.id.tv_heat_count);
        mCircleImgIv = (CircleImageView) findViewById(R.id.cir_user_pic);
        mLikeBtn = (ImageView) findViewById(R.id.img_like);
        mVoteCountTv = (TextView) findViewById(R.id.tv_vote_count);
        mLikeCountTv = (TextView) findViewById(R.id.tv_like_count);
        mLikeCountLl = (LinearLayout) findViewById(R.id.ll_like_count);
        mCommentCountTv = (TextView) findViewById(R.id.tv_comment_count);
        mShareView = (ImageView) findViewById(R.id.img_share);
        mShareCountTv = (TextView) findViewById(R.id.tv_share_count);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
        mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
        mLiveFlagIv = (ImageView) findViewById(R.id.iv_living_flag);
        mWaveView = (WaveView) findViewById(R.id.v_remain_vote_count);
        mAdIntroLayout = (LinearLayout) findViewById(R.id.llayout_ad_tip);
        mTextAdTv = (TextView) findViewById(R.id.tv_ad_text);
        mAdAdTv = (TextView) findViewById(R.id.tv_ad_ad);
        mGiftDonateIv = (ImageView) findViewById(R.id.img_donate_action);
        likeButton = (LikeButton) findViewById(R.id.heart_button);
        mVideoProductTv = (TextView) findViewById(R.id.tv_video_product);
        mProductBrokerageTv = (TextView) findViewById(R.id.tv_product_brokerage);

        setListeners();
    }

    /**
     * Sends every tap to onClick, which tells the views apart by identity or by id. The heart's
     * toggle goes to liked and unLiked instead.
     */
    private void setListeners() {
        mDiamondCountTv.setOnClickListener(this);
        mCircleImgIv.setOnClickListener(this);
        mLikeBtn.setOnClickListener(this);
        mCommentCountTv.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mVoteCountTv.setOnClickListener(this);
        mUserNameTv.setOnClickListener(this);
        mAdIntroLayout.setOnClickListener(this);
        mGiftDonateIv.setOnClickListener(this);
        mVideoTitleTv.setOnClickListener(this);
        mLiveFlagIv.setOnClickListener(this);
        mVideoProductTv.setOnClickListener(this);
        mLikeCountLl.setOnClickListener(this);
        likeButton.setOnLikeListener(this);
        findViewById(R.id.llayout_product_coupon).setOnClickListener(this);
        findViewById(R.id.btn_product_close).setOnClickListener(this);
    }

    /**
     * Binds a video to every counter and badge. The video must not be null, because its fields are
     * read before any check. The product labels are hidden again for a video without goods.
     */
    public void setVideo(String from, CoinVideo video) {
        mRefer = from;
        mVideo = video;
        mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(video.totalScore));
        mHeatCountTv.setText(CommonUtil.getFilterCount(video.popular));
        if (StringUtil.isNull(video.title)) {
            mVideoTitleTv.setVisibility(GONE);
        } else {
            mVideoTitleTv.setVisibility(VISIBLE);
            mVideoTitleTv.setText(video.title);
        }

        UserInfo user = video.publisher;
        // Without a publisher, the name, avatar and VIP badge keep whatever the previous video
        // left in them.
        if (user != null) {
            mUserNameTv.setText(String.format("@%1$s", user.nickName));
            ImageLoaderUtil.loadImage(user.picAddress, mCircleImgIv);
            showVipFlag(user);
        }

        // Redraws the vote, like, comment and share counters and the follow button from the new
        // video and the shared vote quota.
        updateRemainVoteCount();

        // Hidden first, so a video without an ad intro never shows the previous video's tip.
        mAdIntroLayout.setVisibility(GONE);
        Ad ad = video.ad;
        if (ad != null && !TextUtils.isEmpty(ad.adIntro)) {
            mAdIntroLayout.setVisibility(VISIBLE);
            // One master value switches both labels to a reading pair. Any other master, including
            // null, gets the open/tip pair.
            if (TextUtils.equals(video.ad.adMaster, "Netease")) {
                mTextAdTv.setText(getContext().getString(R.string.play_ad_read));
                mAdAdTv.setText(getContext().getString(R.string.play_ad_novel));
            } else {
                mTextAdTv.setText(getContext().getString(R.string.play_ad_open));
                mAdAdTv.setText(getContext().getString(R.string.play_ad_tip));
            }
        }

        // A non-empty publisher lsid is what shows the live badge. Tapping the badge passes that
        // id to gotoLive.
        if (mVideo != null && mVideo.publisher != null && StringUtil.isNotNull(mVideo.publisher.lsid)) {
            //有直播
            mLiveFlagIv.setVisibility(VISIBLE);
        } else {
            mLiveFlagIv.setVisibility(GONE);
        }

        // Only the two labels are set here. The product card itself appears only through
        // showProductInfoView.
        if(mVideo!=null && mVideo.goodWrapper!=null){
            mVideoProductTv.setVisibility(VISIBLE);
            mVideoProductTv.setText(mVideo.goodWrapper.userGoodTitle);
            mProductBrokerageTv.setVisibility(VISIBLE);
            mProductBrokerageTv.setText(String.format("赚￥%1$s", UIUtils.INSTANCE.getPriceString(mVideo.goodWrapper.commission)));
        } else {
            mVideoProductTv.setVisibility(GONE);
            mProductBrokerageTv.setVisibility(GONE);
        }
    }

    /**
     * Rebinds the video and redraws its counters before restarting the wave. Unlike setVideo, it
     * leaves the title, publisher, ad and product views untouched.
     */
    public void onResume(CoinVideo video) {
        mVideo = video;
        updateRemainVoteCount();
        if (mWaveView != null) {
            mWaveView.resumeAnimation();
        }
    }

    /**
     * Restores the plain share icon, freezes the wave and hides the product card.
     * showProductInfoView will not show that card again for the same goods, because their
     * isChecked flag stays set.
     */
    public void onPause() {
        resetShareAnimate();
        if (mWaveView != null) {
            mWaveView.pauseAnimation();
        }
        hideProductInfoView();
    }

    /**
     * First half of a two-step share hint. It shrinks the icon to 30% on both axes over 500 ms,
     * then zoomOutShareAnimate swaps the icon and bounces it back. It is skipped while detached,
     * so no animators start on an off-screen view.
     */
    public void startShareAnimate() {
        if (!isAttached) {
            return;
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mShareView, "scaleX", new float[]{1f, 0.3f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mShareView, "scaleY", new float[]{1f, 0.3f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomOutShareAnimate();
            }
        });
        animatorSet.start();
    }

    /**
     * Swaps back the icon that zoomOutShareAnimate replaced. Scale and rotation are left to the
     * animators.
     */
    public void resetShareAnimate() {
        mShareView.setImageResource(R.mipmap.ic_share);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        EventHandler.INSTANCE.unRegist(this);
    }

    /**
     * Second step: the icon switches to the friend image, then grows from 30% back to full size
     * while turning one full circle, ending with a bounce, all in 500 ms.
     */
    private void zoomOutShareAnimate() {
        mShareView.setImageResource(R.mipmap.ic_share_friend);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mShareView, "scaleX", new float[]{0.3f, 1f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mShareView, "scaleY", new float[]{0.3f, 1f});
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(mShareView, "rotation", new float[]{0f, 360f});
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setInterpolator(new BounceInterpolator());
        animatorSet2.setDuration(500);
        animatorSet2.play(scaleXAnimator).with(scaleYAnimator).with(rotationAnimator);
        animatorSet2.start();
    }

    /**
     * Returns true only when a publisher is known, the video is not voted yet, the viewer is not
     * the publisher and the stored quota is above zero. Every refusal except the first shows its
     * own message. The quota defaults to 10 until a vote response stores remainVotes under the
     * same key.
     */
    private boolean checkLegalVote() {
        if (mVideo == null || mVideo.publisher == null) {
            return false;
        }

        if (mVideo.voted) {
            UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root), R.string.praise_has);
            return false;
        } else if (Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
            UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root), R.string.praise_no_for_me);
            return false;
        } else if (PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10) <= 0) {
            UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root), R.string.praise_out);
            return false;
        }
        return true;
    }

    /**
     * ticket is null for a tap on the vote counter. It carries a value when onEventChange receives
     * event 1010 for this wid. The flying icon starts before the request, so it plays even if the
     * server then refuses the vote.
     */
    public void doVote(String ticket) {
        if (!checkLegalVote()) {
            return;
        }

        // Blocks a second request while one is in flight. The flag is cleared by the task
        // callbacks.
        if (isPraising) {
            return;
        }
        isPraising = true;
        doVoteAnimate();
        new VoteVideoTask(this, ticket).start(ResultInfoContent.class);
    }

    /**
     * Does nothing if the heart is already liked. Refuses the viewer's own video with a message.
     * Otherwise it simulates a tap on the heart, passing a null view.
     */
    public void doLike() {
        if (likeButton.isLiked()) {
            return;
        }
        if (mVideo != null && mVideo.publisher != null && !TextUtils.isEmpty(mVideo.publisher.uid) && Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
            UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root), R.string.like_no_for_me);
            return;
        }
        likeButton.onClick(null);
    }

    /**
     * Window y of the vote counter's top edge, read fresh on each call.
     */
    public float getGiftY() {
        int location[] = new int[2];
        mVoteCountTv.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Flies a large icon from near the screen centre to the diamond point supplied by the host
     * activity, along a Bezier curve. The control point sits halfway across at the start height.
     * For example, a 1080x1920 screen gives start (465, 885); with end (900, 100) the control
     * point is (682.5, 885), so the icon moves sideways first and rises at the end.
     */
    private void doVoteAnimate() {
        final ImageView view = new ImageView(getContext());
        view.setImageResource(R.mipmap.ic_huoniu_big);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        PointF startPoint = new PointF();
        startPoint.x = ScreenUtil.getScreenWidth(getContext()) / 2 - 75;
        startPoint.y = ScreenUtil.getScreenHeight(getContext()) / 2 - 75;

        // Only MainActivity and PlayVideoActivity supply an end point. In any other host no flight
        // animation runs.
        PointF endPoint = null;
        if (getContext() instanceof MainActivity) {
            endPoint = ((MainActivity) getContext()).getDiamondPoint();
        } else if (getContext() instanceof PlayVideoActivity) {
            endPoint = ((PlayVideoActivity) getContext()).getDiamondPoint();
        }

        if (endPoint == null) {
            return;
        }

        PointF point = new PointF();
        point.x = (startPoint.x + endPoint.x) / 2;
        point.y = startPoint.y;
        AnimationUtils.executeBesselAnimation(view, startPoint, point, endPoint);
    }

    public void setOnShowGiftPanelListener(OnShowGiftPanelListener listener) {
        mShowGiftListener = listener;
    }

    public interface OnShowGiftPanelListener {
        void onShowGiftPanel(CoinVideo video);
    }

    /**
     * Sends one vote for the owner's current video. The owner is held weakly so a pending request
     * does not keep the view alive, and every callback reads it again and may find it gone.
     */
    private static class VoteVideoTask extends GsonRequestWrapper<ResultInfoContent> {
        public WeakReference<PlayerTopView> mOwner;
        public String ticket;

        private VoteVideoTask(PlayerTopView view, String ticket) {
            this.ticket = ticket;
            this.mOwner = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            PlayerTopView owner = mOwner.get();
            if (owner != null && owner.isAttached) {
                ParamBuilder params = new ParamBuilder();
                params.append("wid", owner.mVideo.wid);
                params.append("direct", "1");
                params.append("ticket", ticket);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().VIDEO_VOTE);
            }
            return "";
        }

        @Override
        public void onAuthFailure(int errorCode) {
            // isPraising is released whenever the owner still exists, attached or not, so a later
            // vote is not blocked. A 403 also logs the user out, but only while the owner is
            // attached.
            PlayerTopView owner = mOwner.get();
            if (owner != null) {
                owner.isPraising = false;
            }
            if (owner != null && owner.isAttached) {
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            // Releases the in-flight flag and, only while attached, shows the generic failure
            // message.
            PlayerTopView owner = mOwner.get();
            if (owner != null) {
                owner.isPraising = false;
            }
            if (owner != null && owner.isAttached) {
                UIUtils.INSTANCE.showShortMessage(owner, R.string.praise_fail);
            }
        }

        @Override
        public void onSuccess(ResultInfoContent content) {
            PlayerTopView owner = mOwner.get();
            // The request can outlive the view. A collected owner is ignored. A detached owner
            // only has isPraising released.
            if (owner == null) {
                return;
            }

            owner.isPraising = false;
            if (!owner.isAttached) {
                return;
            }
            if (content != null) {
                // remainVotes is stored first, so the quota in prefs follows the server even when
                // the vote is refused.
                PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", content.remainVotes);
                // On success the local copy is marked voted and its up count goes up by one, so
                // the counter redraws without a refetch.
                if (content.success) {
                    owner.mVideo.voted = true;
                    owner.mVideo.ups++;
                    Analytics.getInstance().event("vp", "info:" + owner.mVideo.wid, "type:video", "refer:" + owner.mRefer);
                } else {
                    //验证码
                    Activity activity = BullApplication.getInstance().getTopActivity();
                    // The verify popup opens on the top activity only when the response asks for a
                    // check. It gets the wid as key and 1010 as kind; 1010 is also the event code
                    // on which onEventChange retries doVote with a ticket when the event's extra
                    // equals this wid.
                    if (content.tk_check && activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(activity, VerifyPopupActivity.class);
                        intent.putExtra("VerifyKey", owner.mVideo.wid);
                        intent.putExtra("Verify", 1010);
                        activity.startActivity(intent);
                    }

                    // Shows the server's message when it has one, and the generic failure text
                    // otherwise.
                    String msg = StringUtil.isNull(content.msg) ? owner.getContext().getResources().getString(R.string.praise_fail) : content.msg;
                    UIUtils.INSTANCE.showShortMessage(owner.getContext(), msg);
                }

                // Once the quota is spent, restore progress is reset to 0 of 300 seconds.
                // updateWaveValue then computes 0 * 100 / 300 = 0 and draws its floor value of 10.
                if (content.remainVotes <= 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_restore_seconds", 0);
                    PrefsUtil.saveCommonIntPrefs("flag_colddown_seconds", 300);
                }
                owner.updateRemainVoteCount();
            } else {
                // A null body counts as failure. The quota and the counters stay as they were.
                UIUtils.INSTANCE.showShortMessage(owner, R.string.praise_fail);
            }
        }
    }

    /**
     * Redraws everything that a vote, like, comment or share changes: the vote icon colour, the
     * heart state, four counters, the quota wave and the follow button. mVideo must be non-null.
     * When the follow button is shown, it always gets the unfollowed image, which replaces any
     * image startLikeAnimate left.
     */
    public void updateRemainVoteCount() {
        if (mVideo.voted) {
            mVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_huoniu_red, 0, 0);
        } else {
            mVoteCountTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_huoniu_white, 0, 0);
        }
        // Copies mVideo.liked into the heart, so a LikeVideoTask result or a newly bound video
        // shows without a tap.
        likeButton.setLiked(mVideo.liked);
        mVoteCountTv.setText(CommonUtil.getFilterCount(mVideo.ups));
        mCommentCountTv.setText(CommonUtil.getFilterCount(mVideo.commentCount));
        mLikeCountTv.setText(CommonUtil.getFilterCount(mVideo.likeCount));
        mShareCountTv.setText(CommonUtil.getFilterCount(mVideo.shareCount));

        updateWaveValue();

        if (mVideo.publisher != null) {
            if (Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
                mLikeBtn.setVisibility(View.INVISIBLE);
            } else if (mVideo.publisher.isFocus) {
                mLikeBtn.setVisibility(View.INVISIBLE);
            } else {
                mLikeBtn.setVisibility(View.VISIBLE);
                mLikeBtn.setImageResource(R.mipmap.ic_unlike);
            }
        }
    }

    /**
     * Picks the wave fill from the shared vote quota: full while any vote remains, otherwise the
     * cool-down progress as a percent, clamped to 10..95 until it reaches 100. With integer math,
     * 150 of 300 seconds gives 15000 / 300 = 50. 29 gives 9, drawn as 10. 290 gives 96, drawn as
     * 95. 300 gives 100. The centre title always shows the raw remaining count.
     */
    private void updateWaveValue() {
        int remainVoteCount = PrefsUtil.getCommonIntPrefs("flag_remain_vote_count", 10);
        int timeProgress = PrefsUtil.getCommonIntPrefs("flag_restore_seconds", 0) * 100 / PrefsUtil.getCommonIntPrefs("flag_colddown_seconds", 300);
        if (remainVoteCount > 0) {
            mWaveView.setProgressValue(100);
        } else if (timeProgress < 10) {
            mWaveView.setProgressValue(10);
        } else if (timeProgress < 95) {
            mWaveView.setProgressValue(timeProgress);
        } else if (timeProgress < 100) {
            mWaveView.setProgressValue(95);
        } else {
            mWaveView.setProgressValue(100);
        }

        mWaveView.setCenterTitle(String.valueOf(remainVoteCount));
    }

    @Override
    public void onClick(View v) {
        if (v == mDiamondCountTv) {
            // The diamond dialog is built once and reused. On dismiss it rewrites the diamond
            // counter from mVideo.totalScore, so any change to that field shows up.
            if (mVideoDiamondDialog == null) {
                mVideoDiamondDialog = new VideoDiamondDialog((BaseActivity) getContext(), mRefer);
                mVideoDiamondDialog.setOnDismissListener(dialog -> {
                    mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(mVideo.totalScore));
                });
            }
            mVideoDiamondDialog.showDialog(mVideo);
        } else if (v == mCircleImgIv) {
            // The avatar opens the user page. Inside PlayVideoActivity, if the publisher is the
            // same user the activity reports via isSameToFromUser, the activity finishes instead.
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).showFragment(2);
            } else if (getContext() instanceof PlayVideoActivity) {
                PlayVideoActivity activity = (PlayVideoActivity) getContext();
                if (activity.isSameToFromUser(mVideo.publisher)) {
                    activity.finish();
                } else {
                    activity.showFragment(PlayVideoActivity.POS_USER);
                }
            }
        } else if (v == mLikeBtn) {
            if (mVideo != null && mVideo.publisher != null) {
                UserFollower.INSTANCE.doFollowAction(mVideo.publisher, true, mRefer);
            }
        } else if (v == mCommentCountTv) {
            if (mShowCommentListener != null) {
                // The comment counter is disabled for one second after a tap, so a double tap does
                // not open the panel twice.
                mCommentCountTv.setEnabled(false);
                mShowCommentListener.onShowComment();
                mCommentCountTv.postDelayed(() -> mCommentCountTv.setEnabled(true), 1000);
            }
        } else if (v == mShareView) {
            // The share dialog is created once and reused for later videos, keeping the mRefer
            // that was current when it was created.
            if (mShareDialog == null) {
                mShareDialog = new ShareDialog((BaseActivity) getContext(), mRefer);
            }
            mShareDialog.shareVideo(mVideo);
        } else if (v == mVoteCountTv) {
            if (checkLegalVote()) {
                doVote(null);
            }
        } else if (v == mUserNameTv) {
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).showFragment(2);
            } else if (getContext() instanceof PlayVideoActivity) {
                ((PlayVideoActivity) getContext()).showFragment(PlayVideoActivity.POS_USER);
            }
        } else if (v == mGiftDonateIv) {
            // A gift needs both a video and a listener. The viewer's own video is refused with a
            // message before the panel opens or the analytics event fires.
            if (mVideo != null && mShowGiftListener != null) {
                if (mVideo.publisher != null && Session.getInstance().isCurrentUser(mVideo.publisher.uid)) {
                    UIUtils.INSTANCE.showShortMessage(findViewById(R.id.rlayout_play_top_root), R.string.gift_donate_self);
                    return;
                }
                mShowGiftListener.onShowGiftPanel(mVideo);
                Analytics.getInstance().event("btncli", "type:gift", "refer:" + mRefer);
            }
        } else if (v == mAdIntroLayout || v == mVideoTitleTv) {
            Ad ad = mVideo.ad;
            if (ad != null) {
                openWeb(ad.adIntro);
                Analytics.getInstance().event("btncli", "type:ad_intro", "refer:" + mRefer);
            }
        } else if (v == mLiveFlagIv) {
            gotoLive();
        } else if (v == mVideoProductTv) {
            mVideoProductTv.setEnabled(false);
            gotoProductDetail();
            mVideoProductTv.setEnabled(true);
        } else if (v.getId() == R.id.btn_product_close) {
            // Only hides the card. The isChecked flag set by showProductInfoView keeps it from
            // returning for the same goods.
            hideProductInfoView();
        } else if (v.getId() == R.id.rlayout_video_product) {
            findViewById(R.id.rlayout_video_product).setEnabled(false);
            gotoProductDetail();
            findViewById(R.id.rlayout_video_product).setEnabled(true);
        }
    }

    /**
     * Appends the ad id to the intro url with the right separator, then opens the url in the web
     * view. 'page?x=1' becomes 'page?x=1&adid=ID'. 'page?' and 'page?x=1&' get 'adid=ID' added
     * directly. 'page' gets '?adid=ID'. It reads mVideo.ad, so callers must have checked that the
     * ad is non-null.
     */
    private void openWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Message msg = new Message();
        if (url.contains("?")
                && !url.endsWith("?")
                && !url.endsWith("&")) {
            msg.url = url.concat("&adid=").concat(mVideo.ad.adid);
        } else if (url.contains("?")) {
            msg.url = url.concat("adid=").concat(mVideo.ad.adid);
        } else {
            msg.url = url.concat("?adid=").concat(mVideo.ad.adid);
        }

        msg.title = mVideo.title;
        msg.source = mRefer;
        msg.refer = "p_ad";
        CommonWebviewActivity.invoke(getContext(), msg);
    }

    public void setOnShowCommentListener(OnShowCommentListener listener) {
        mShowCommentListener = listener;
    }

    public interface OnShowCommentListener {
        public void onShowComment();
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        if (event.getWhat() == 1001 && event.getObj() != null) {
            UserInfo userInfoData = (UserInfo) event.getObj();
            if (null != mVideo.publisher && null != userInfoData.uid && userInfoData.uid.equals(mVideo.publisher.uid)) {
                mVideo.publisher.isFocus = ((UserInfo) event.getObj()).isFocus;
                // A new follow plays the tilt-and-fade that ends with the button invisible. An
                // unfollow resets every property those animators change, so the button comes back
                // at full size.
                if (mVideo.publisher.isFocus) {
                    startLikeAnimate();
                } else {
                    mLikeBtn.setAlpha(1f);
                    mLikeBtn.setScaleX(1f);
                    mLikeBtn.setScaleY(1f);
                    mLikeBtn.setRotation(0f);
                    mLikeBtn.setVisibility(View.VISIBLE);
                    mLikeBtn.setImageResource(R.mipmap.ic_unlike);
                }
            }
        } else if (event.getWhat() == 1000 && PrefsUtil.getCommonIntPrefs("flag_share_type", 0) == 1) {
            String wid = PrefsUtil.getCommonStringPrefs("flag_share_video_wid", null);
            // mVideo.wid is the receiver, so a missing stored wid simply fails the match.
            if (mVideo.wid.equals(wid) && event.getResult()) {
                mVideo.shareCount++;
                mShareCountTv.setText(CommonUtil.getFilterCount(mVideo.shareCount));
            }
        } else if (event.getWhat() == 1002) {
            String wid = (String) event.getObj();
            if (!mVideo.wid.equals(wid)) {
                return;
            }
            // Only the text is redrawn. The number comes from mVideo.commentCount, which this
            // branch does not change.
            mCommentCountTv.setText(CommonUtil.getFilterCount(mVideo.commentCount));
        } else if (event.getWhat() == 1003) {
            updateWaveValue();
        } else if (event.getWhat() == 1010) {
            if (event.getObj() != null && mVideo.wid.equals(event.getExtra())) {
                doVote((String) event.getObj());
            }
        }
    }

    /**
     * Sends a like toggle for the owner's video. The same request serves both like and unlike, and
     * the server's likeCount becomes the new total. Unlike VoteVideoTask, it keeps no in-flight
     * flag.
     */
    private static class LikeVideoTask extends GsonRequestWrapper<ResultInfoContent> {
        public WeakReference<PlayerTopView> mOwner;

        private LikeVideoTask(PlayerTopView view) {
            this.mOwner = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            PlayerTopView owner = mOwner.get();
            if (owner != null && owner.isAttached) {
                ParamBuilder params = new ParamBuilder();
                params.append("wid", owner.mVideo.wid);
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().VIDEO_LIKE);
            }
            return "";
        }

        @Override
        public void onAuthFailure(int errorCode) {
            PlayerTopView owner = mOwner.get();
            if (owner != null && owner.isAttached) {
                if (errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            PlayerTopView owner = mOwner.get();
            if (owner != null && owner.isAttached) {
                UIUtils.INSTANCE.showShortMessage(owner, R.string.liked_fail);
            }
        }

        @Override
        public void onSuccess(ResultInfoContent content) {
            PlayerTopView owner = mOwner.get();
            if (owner == null || !owner.isAttached) {
                return;
            }
            if (content != null) {
                if (content.success) {
                    // On success the local liked flag is flipped rather than read from the
                    // response.
                    if (owner.mVideo.liked) {
                        owner.mVideo.liked = false;
                    } else {
                        owner.mVideo.liked = true;
                    }
                    owner.mVideo.likeCount = content.likeCount;
                    Analytics.getInstance().event("vp", "info:" + owner.mVideo.wid, "type:video", "refer:" + owner.mRefer);
                }
                // The redraw runs even when success is false, which puts the heart back to the
                // unchanged mVideo.liked.
                owner.updateRemainVoteCount();
            } else {
                UIUtils.INSTANCE.showShortMessage(owner, R.string.liked_fail);
            }
        }
    }

    @Override
    public void liked(LikeButton likeButton) {
        new LikeVideoTask(this).start(ResultInfoContent.class);
    }

    @Override
    public void unLiked(LikeButton likeButton) {
        new LikeVideoTask(this).start(ResultInfoContent.class);
    }

    /**
     * Opens the publisher's live room only when an lsid is present and the network is up.
     * LiveInfoTask fetches the room. A missing body or room asks the user to retry, and a
     * liveStatus other than 100 shows the closed message. Otherwise LiveUtil enters the room,
     * casting the host to BaseActivity.
     */
    private void gotoLive() {
        if (mVideo != null && mVideo.publisher != null
                && !StringUtil.isNull(mVideo.publisher.lsid)) {

            if (!NetworkUtil.isConnected(getContext())) {
                CommonUtil.showToast(getContext().getString(R.string.no_net_error));
                return;
            }

            LiveInfoTask task = new LiveInfoTask(getContext(), mVideo.publisher.lsid, true, new LiveInfoTask.LiveInfoListener() {
                @Override
                public void onGetLiveInfoFail() {
                    CommonUtil.showToast(getContext(), R.string.live_info_fail_retry, 1);
                }

                @Override
                public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                    if (liveUserInfoContent == null || liveUserInfoContent.live == null) {
                        CommonUtil.showToast(getContext(), R.string.live_info_fail_retry, 1);
                        return;
                    }
                    if (liveUserInfoContent.live.liveStatus != 100) {
                        CommonUtil.showToast(getContext(), R.string.live_has_closed, 0);
                        return;
                    }
                    LiveUtil.gotoLive((BaseActivity) getContext(), liveUserInfoContent.live);
                }

            });
            task.start(LiveUserInfoContent.class);
        }
    }

    //视频商品信息操作
    private void gotoProductDetail() {
        // Needs goods and a publisher, because the detail url is built from the publisher uid. The
        // page source comes from the host BaseActivity's refer, while the analytics event uses
        // mRefer and packs the good id and uid into one value.
        if (mVideo != null && mVideo.goodWrapper != null && mVideo.publisher != null) {
            Message msg = new Message();
            msg.url = mVideo.goodWrapper.getDetailUrl(mVideo.publisher.uid);
            msg.refer = "pcwv";
            msg.source = ((BaseActivity) getContext()).getRefer();
            CommonWebviewActivity.invoke(getContext(), msg);
            Analytics.getInstance().event("btncli", "refer:" + mRefer, "type:good_detail", "uinfo:" + "good_id!" + mVideo.goodWrapper.goodId + "#uid!" + mVideo.publisher.uid);
        }
    }

    /**
     * Slides in the product card once per goods item. The given video must match the bound one by
     * wid. Its goodWrapper.isChecked flag is set before anything is drawn and blocks every later
     * call. The card's data is read from mVideo.goodWrapper, while the flag lives on the given
     * video's goodWrapper.
     */
    public void showProductInfoView(CoinVideo video) {
        if (mVideo == null || mVideo.goodWrapper == null || video == null || !mVideo.wid.equals(video.wid) || video.goodWrapper.isChecked) {
            return;
        }
        video.goodWrapper.isChecked = true;

        ImageLoaderUtil.loadImage(mVideo.goodWrapper.skuPic, (ImageView) findViewById(R.id.img_product_thumb));
        setProductSourceInfo(mVideo.goodWrapper);

        //券
        if (mVideo.goodWrapper.discount > 0) {
            findViewById(R.id.llayout_product_coupon).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.tv_product_coupon)).setText(String.format("立减%1$s", mVideo.goodWrapper.discount));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(GONE);
        }
        //售价
        SpannableString spannableString = new SpannableString(String.format("￥%1$s", mVideo.goodWrapper.getPrice()));
        // The span covers index 0 to 1, only the currency sign, at 12 because the true argument
        // selects dip units.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_product_price)).setText(spannableString);
        //销量
        ((TextView) findViewById(R.id.tv_product_sold_count)).setText(String.format("%1$s已售", mVideo.goodWrapper.getSoldCount()));

        Animation animation = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
        findViewById(R.id.rlayout_video_product).startAnimation(animation);
        findViewById(R.id.rlayout_video_product).setVisibility(VISIBLE);
        // Card clicks are hooked up here rather than in setListeners. They reach gotoProductDetail
        // through the id branch in onClick.
        findViewById(R.id.rlayout_video_product).setOnClickListener(this);
    }

    private void hideProductInfoView() {
        // Acts only while the card is showing.
        if (findViewById(R.id.rlayout_video_product).getVisibility() == VISIBLE) {
            android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
            findViewById(R.id.rlayout_video_product).setVisibility(GONE);
        }
    }

    /**
     * Fills the card title and source tag from product.source. One case uses the long title
     * format; the other cases and the default use the product title format. product.source must be
     * non-null, because a switch on a null string throws.
     */
    private void setProductSourceInfo(final Product product) {
        String sourceTitle;
        TextView tv = (TextView) findViewById(R.id.tv_product_title);

        // unknown sources fall back to the jd label and background
        int productSourceRes = R.string.p_source_jd;
        int bgRes = R.drawable.bg_product_source_jd;
        switch (product.source) {
            case "jd":
                //设置标题
                sourceTitle = String.format(getResources().getString(R.string.p_product_title), product.skuName);
                break;
            case "pdd":
                productSourceRes = R.string.p_source_pdd;
                bgRes = R.drawable.bg_product_source_pdd;

                //设置标题
                sourceTitle = String.format(getResources().getString(R.string.p_title_long), product.skuName);
                break;
            case "taobao":
                productSourceRes = R.string.p_source_taobao;
                bgRes = R.drawable.bg_product_source_taobao;

                //设置标题
                sourceTitle = String.format(getResources().getString(R.string.p_product_title), product.skuName);
                break;
            default:
                //设置标题
                sourceTitle = String.format(getResources().getString(R.string.p_product_title), product.skuName);
                break;
        }
        tv.setText(sourceTitle);

        tv = (TextView) findViewById(R.id.tv_product_source);
        tv.setText(getResources().getString(productSourceRes));
        tv.setBackgroundResource(bgRes);

    }


    /**
     * The badge starts hidden and is shown for vip levels 1 to 4, each with its own image. Any
     * other value leaves it hidden.
     */
    private void showVipFlag(UserInfo user) {
        if (user != null) {
            mVipFlagIv.setVisibility(View.GONE);
            if (user.vip == 1) {
                mVipFlagIv.setVisibility(View.VISIBLE);
                mVipFlagIv.setImageResource(R.mipmap.ic_vip_original);
            } else if (user.vip == 2) {
                mVipFlagIv.setVisibility(View.VISIBLE);
                mVipFlagIv.setImageResource(R.mipmap.ic_vip_yellow);
            } else if (user.vip == 3) {
                mVipFlagIv.setVisibility(View.VISIBLE);
                mVipFlagIv.setImageResource(R.mipmap.ic_vip_blue);
            } else if (user.vip == 4) {
                mVipFlagIv.setVisibility(View.VISIBLE);
                mVipFlagIv.setImageResource(R.mipmap.ic_vip_talent);
            }
        }
    }

    /**
     * Tilts the follow button 45 degrees with a bounce over 500 ms. It then swaps in the followed
     * image, straightens the button and hands over to startDisLikeAnimate.
     */
    private void startLikeAnimate() {
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(mLikeBtn, "rotation", 0f, 45f);
        rotation.setInterpolator(new BounceInterpolator());
        rotation.setDuration(500);
        rotation.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeBtn.setImageResource(R.mipmap.ic_like);
                mLikeBtn.setRotation(0f);
                startDisLikeAnimate();
            }
        });
        rotation.start();
    }

    /**
     * Fades and shrinks the button to nothing over 500 ms, then makes it invisible. The unfollow
     * branch of onEventChange restores alpha, scale and visibility.
     */
    private void startDisLikeAnimate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLikeBtn, "alpha", 1f, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mLikeBtn, "scaleX", new float[]{1f, 0f});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mLikeBtn, "scaleY", new float[]{1f, 0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.play(animator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeBtn.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

}
