package com.belvilor.android.firebull.ui.widget.like;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.belvilor.android.firebull.R;

/**
 * A heart that a tap switches between liked and not liked, with a small pop when it becomes liked.
 * A tap tells the {@link OnLikeListener}; {@link #setLiked} only shows a state.
 */
public class LikeButton extends ImageView implements View.OnClickListener {

    private boolean mLiked;
    private OnLikeListener mLikeListener;
    private AnimatorSet mAnimatorSet;

    public LikeButton(Context context) {
        super(context);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        updateIcon();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        mLikeListener = listener;
    }

    public boolean isLiked() {
        return mLiked;
    }

    public void setLiked(boolean liked) {
        mLiked = liked;
        updateIcon();
    }

    private void updateIcon() {
        setImageResource(mLiked ? R.mipmap.ic_like : R.mipmap.ic_unlike);
    }

    /**
     * Switches the state; the view argument is not used, so callers may pass null to like in code
     * exactly as a tap would.
     */
    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        mLiked = !mLiked;
        updateIcon();
        if (mLiked) {
            playLikeAnimation();
        }
        if (mLikeListener != null) {
            if (mLiked) {
                mLikeListener.liked(this);
            } else {
                mLikeListener.unLiked(this);
            }
        }
    }

    private void playLikeAnimation() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.6f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.6f, 1f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.setInterpolator(new OvershootInterpolator(3f));
        mAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
        super.onDetachedFromWindow();
    }
}
