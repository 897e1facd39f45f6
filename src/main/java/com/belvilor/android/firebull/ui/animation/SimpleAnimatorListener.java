package com.belvilor.android.firebull.ui.animation;

import android.animation.Animator;

/**
 * {@link Animator.AnimatorListener} with empty callbacks, so a listener overrides only the ones it
 * needs (usually onAnimationEnd).
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
