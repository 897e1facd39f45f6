/*
 * Builds reusable view animations. Two of them are half-turn rotations around a view's centre. The
 * third moves a view along a quadratic Bézier curve while it shrinks and fades, then detaches it
 * from its parent. The curve animation sets the view's position from a PathMeasure sampled on each
 * frame, and the scale and alpha animators run beside it in one AnimatorSet that shares its
 * duration and interpolator.
 */
package com.belvilor.android.firebull.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    /**
     * Rotates from 0 to -180 degrees about the view's centre, using pivot 0.5, 0.5 relative to
     * itself. No duration is set here, so the caller supplies it.
     */
    public static RotateAnimation createPopAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        return rotateAnimation;
    }

    /**
     * Mirror of createPopAnimation: it turns from -180 back to 0, so a popped view returns to its
     * start angle.
     */
    public static RotateAnimation createReverseAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        return rotateAnimation;
    }

    public static void executeBesselAnimation(View v, PointF start, PointF controlPoint, PointF end) {
        executeBesselAnimation(v, start, controlPoint, end, null);
    }

    /**
     * 实现贝塞尔曲线动画
     */
    public static void executeBesselAnimation(View v, PointF start, PointF controlPoint, PointF end, final SimpleAnimatorListener listener) {
        final float[] mCurrentPosition = new float[2];
        Path path = new Path();
        path.moveTo(start.x, start.y);  //起始坐标
        path.quadTo(controlPoint.x, controlPoint.y, end.x, end.y);  //控制点
        final PathMeasure measure = new PathMeasure(path, false);
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, measure.getLength());
        valueAnimator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            measure.getPosTan(value, mCurrentPosition, null);
            v.setX(mCurrentPosition[0]);
            v.setY(mCurrentPosition[1]);
        });
        valueAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The caller's listener runs only if the view is still attached, and it is called
                // before the view is removed from its ViewGroup parent.
                if(v.getParent() != null){
                    if(listener != null){
                        listener.onAnimationEnd(animation);
                    }
                    ((ViewGroup)v.getParent()).removeView(v);
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1f,0.2f});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1f,0.2f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", new float[]{1f,0.2f});
        set.setDuration(1000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(animatorX).with(animatorY).with(alpha).with(valueAnimator);
        set.start();
    }
}
