/*
 * Plays a one-shot flame animation for a vote. showGift marks the view as showing, starts the
 * animation and registers the view with the live activity. doVoteAnimate adds a new flame image
 * and moves it along a curve from near the screen centre to a point supplied by the hall fragment,
 * calling stop() when the animation ends.
 */
package com.belvilor.android.firebull.live.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.fragment.LiveHallShowFragment;
import com.belvilor.android.firebull.ui.animation.AnimationUtils;
import com.belvilor.android.firebull.ui.animation.SimpleAnimatorListener;
import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * 为ta投票效果
 */
public class LiveFlameView extends AbsLiveFragmentChildView {

    public LiveFlameView(Context context) {
        super(context);
    }

    public LiveFlameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFlameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void doVoteAnimate() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_huoyan_big);
        addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        PointF pointF1 = new PointF();
        // The start point is half the screen size minus 75 px on each axis, so a 1080x1920 screen
        // gives (465, 885).
        pointF1.x = ScreenUtil.getScreenWidth(getContext()) / 2 - 75;
        pointF1.y = ScreenUtil.getScreenHeight(getContext()) / 2 - 75;

        PointF pointF2 = null;
        LiveHallShowFragment hallFragment = mAvLiveActivity.getLiveHallFragment();
        if (hallFragment != null) {
            pointF2 = hallFragment.getFlamePointF();
        }
        // If the hall fragment is absent or returns no point there is no target, so the method
        // returns without starting any animation.
        if (pointF2 == null) {
            return;
        }
        // The control point takes its x from halfway between start and end and its y from the end
        // point; for example, start (465, 885) and end (900, 200) give (682.5, 200).
        PointF middlePointF = new PointF();
        middlePointF.x = (pointF1.x + pointF2.x) / 2;
        middlePointF.y = pointF2.y;

        AnimationUtils.executeBesselAnimation(imageView, pointF1, middlePointF, pointF2, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stop();
            }
        });
    }

    @Override
    public void showGift(ImExtUserInfo imUserInfo) {
        // A missing or finishing activity stops the method before any state changes.
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        isShowing = true;
        doVoteAnimate();
        mAvLiveActivity.addFragmentChildView(this);
    }
}
