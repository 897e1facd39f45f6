/*
 * Runs up to two horizontal message lanes over the live room. showScrollView puts a message in the
 * first lane that is not VISIBLE, or drops it when both lanes are busy. The chosen lane gets the
 * sender's name, avatar and text. An animator then slides it from the right screen edge to the
 * left and makes it INVISIBLE, which frees it again. canPlayMsg tells callers whether a lane is
 * free, and a tap on a lane opens the sender's anchor view using the uid kept in its tag.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveScrollView extends LinearLayout implements View.OnClickListener {

    /**
     * Taken by casting the context in init, so this view must be created with an AvLiveActivity as
     * its context.
     */
    public AvLiveActivity mActivity;
    public RelativeLayout mFirstUserRl;
    public CircleImageView mFirstPicIv;
    public TextView mFirstUserNameTv;
    public TextView mFirstMsgTv;
    public RelativeLayout mSecondUserRl;
    public CircleImageView mSecondPicIv;
    public TextView mSecondUserNameTv;
    public TextView mSecondMsgTv;
    /**
     * 第一个动画
     */
    public ValueAnimator firstAnimator;
    /**
     * 第二个动画
     */
    public ValueAnimator secondAnimator;

    public LiveScrollView(Context context) {
        super(context);
        init();
    }

    public LiveScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mActivity = (AvLiveActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.include_live_scrll_view, this);
        mFirstUserRl = (RelativeLayout) findViewById(R.id.rl_user_first);
        mFirstPicIv = (CircleImageView) findViewById(R.id.iv_first_user_pic);
        mFirstUserNameTv = (TextView) findViewById(R.id.tv_first_name);
        mFirstMsgTv = (TextView) findViewById(R.id.tv_first_msg);
        mSecondUserRl = (RelativeLayout) findViewById(R.id.rl_user_second);
        mSecondPicIv = (CircleImageView) findViewById(R.id.iv_second_user_pic);
        mSecondUserNameTv = (TextView) findViewById(R.id.tv_second_name);
        mSecondMsgTv = (TextView) findViewById(R.id.tv_second_msg);
        mFirstUserRl.setOnClickListener(this);
        mSecondUserRl.setOnClickListener(this);
    }

    private void showFirstUserRl(ImExtUserInfo info) {
        mFirstUserRl.setVisibility(VISIBLE);
        mFirstMsgTv.setText(info.data);
        mFirstUserNameTv.setText(info.fromUser.nickName);
        // The sender's uid is kept in the tag so onClick can open that user's view.
        mFirstUserRl.setTag(info.fromUser.uid);
        ImageLoaderUtil.loadImage(info.fromUser.picAddress, mFirstPicIv);

        // The end offset grows with message length: with textScaleX 1.0, 10 characters give 10 *
        // 13 + 55 = 185 before ScreenUtil.dip2px, while 1 character gives 68, so the 80 floor on
        // the next lines wins.
        int maxRight = ScreenUtil.dip2px(mActivity,
                (info.data.length() * (12 + mFirstMsgTv.getTextScaleX()) + 55));
        int minRight = ScreenUtil.dip2px(mActivity, 80);
        int animationRight = Math.max(maxRight, minRight);
        // One animator per lane is created on first use and reused; later shows only reset its
        // range, duration and update listener.
        if (firstAnimator == null) {
            // Values run from the screen width, where the lane starts at the right edge, down to
            // minus animationRight, the offset estimated above.
            firstAnimator = ValueAnimator.ofInt(ScreenUtil.getScreenWidth(getContext()), -animationRight);
            firstAnimator.setInterpolator(new LinearInterpolator());
        } else {
            firstAnimator.setIntValues(ScreenUtil.getScreenWidth(getContext()), -animationRight);
        }
        // lastDuration sets how long the whole slide takes, in milliseconds.
        firstAnimator.setDuration(info.lastDuration);
        // Earlier listeners are removed before a new one is added on every show, so only the
        // current animationRight value is used.
        firstAnimator.removeAllUpdateListeners();
        firstAnimator.addUpdateListener(animation -> {
            // Once the activity is finishing, updates neither move nor hide the lane.
            if (mActivity.isFinishing()) {
                return;
            }
            int value = (int) animation.getAnimatedValue();
            mFirstUserRl.setTranslationX(value);
            // A ValueAnimator's last frame lands on its end value, so this fires at the end of the
            // slide and frees the lane for canPlayMsg and showScrollView.
            if (value == -animationRight) {
                mFirstUserRl.setVisibility(INVISIBLE);
            }
        });
        firstAnimator.start();
    }

    private void showSecondUserRl(ImExtUserInfo info) {
        mSecondUserRl.setVisibility(VISIBLE);
        mSecondMsgTv.setText(info.data);
        mSecondUserNameTv.setText(info.fromUser.nickName);
        ImageLoaderUtil.loadImage(info.fromUser.picAddress, mSecondPicIv);
        mSecondUserRl.setTag(info.fromUser.uid);

        int maxRight = ScreenUtil.dip2px(mActivity,
                (info.data.length() * (12 + mSecondMsgTv.getTextScaleX()) + 55));
        int minRight = ScreenUtil.dip2px(mActivity, 80);
        int animationRight = Math.max(maxRight, minRight);
        if (secondAnimator == null) {
            secondAnimator = ValueAnimator.ofInt(ScreenUtil.getScreenWidth(getContext()), -animationRight);
            secondAnimator.setInterpolator(new LinearInterpolator());
        } else {
            secondAnimator.setIntValues(ScreenUtil.getScreenWidth(getContext()), -animationRight);
        }
        secondAnimator.setDuration(info.lastDuration);
        secondAnimator.removeAllUpdateListeners();
        secondAnimator.addUpdateListener(animation -> {
            if (mActivity.isFinishing()) {
                return;
            }
            int value = (int) animation.getAnimatedValue();
            mSecondUserRl.setTranslationX(value);
            if (value == -animationRight) {
                mSecondUserRl.setVisibility(INVISIBLE);
            }
        });
        secondAnimator.start();
    }

    public boolean canPlayMsg() {
        // True while at least one lane is not VISIBLE; a lane becomes free again only when its
        // animation reaches its end value.
        return mFirstUserRl.getVisibility() != VISIBLE || mSecondUserRl.getVisibility() != VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == mFirstUserRl) {
            if (!mActivity.isFinishing() && mFirstUserRl.getTag() != null) {
                // The tag holds the uid set in showFirstUserRl or showSecondUserRl and stays null
                // until the lane has shown a message.
                mActivity.getLiveGiftHelper().showLiveAnchorView(mFirstUserRl.getTag().toString());
            }
        } else if (v == mSecondUserRl) {
            if (!mActivity.isFinishing() && mSecondUserRl.getTag() != null) {
                mActivity.getLiveGiftHelper().showLiveAnchorView(mSecondUserRl.getTag().toString());
            }
        }
    }

    public void showScrollView(ImExtUserInfo imUserInfo) {
        // Messages with no sender, or with data that StringUtil.isNull rejects, are dropped before
        // any lane changes.
        if (imUserInfo == null || imUserInfo.fromUser == null || StringUtil.isNull(imUserInfo.data)) {
            return;
        }
        // The first lane is preferred; when both lanes are VISIBLE the message is dropped, with no
        // queue here.
        if (mFirstUserRl.getVisibility() != VISIBLE) {
            showFirstUserRl(imUserInfo);
        } else if (mSecondUserRl.getVisibility() != VISIBLE) {
            showSecondUserRl(imUserInfo);
        }
    }
}
