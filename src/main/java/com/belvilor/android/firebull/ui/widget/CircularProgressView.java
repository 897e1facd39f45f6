/*
 * Keeps a float progress from 0 to 100 and draws it as a red arc over a faint track circle, inside
 * a square inset by half the 3dp stroke. At most one ValueAnimator drives the value. Each new set,
 * immediate or timed, cancels the running animator first, and detaching from the window cancels it
 * too.
 */
package com.belvilor.android.firebull.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A progress ring (0 to 100) drawn clockwise from the top; {@link #setProgress(int, int)} moves it
 * to the new value over the given time instead of at once.
 */
public class CircularProgressView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * A float, so animated steps between whole values draw smoothly.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFFFF4A4A);
    }

    /** Shows {@code progress} (kept within 0..100) at once. */
    public void setProgress(int progress) {
        // Cancelled first; otherwise the next frame of the running animator would overwrite the
        // value set here.
        cancelAnimation();
        mProgress = clamp(progress);
        invalidate();
    }

    /**
     * Moves from the current value to {@code progress} over {@code time} milliseconds; a time of 0
     * or less sets it at once.
     */
    public void setProgress(int progress, int time) {
        if (time <= 0) {
            setProgress(progress);
            return;
        }
        cancelAnimation();
        // Starts from the value shown now, which may be midway through a cancelled animation.
        // Going from 40 to 100 over 1000 ms with linear timing shows 70 after 500 ms.
        mAnimator = ValueAnimator.ofFloat(mProgress, clamp(progress));
        mAnimator.setDuration(time);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and redraws; the last frame leaves exactly
                // the target value.
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private static float clamp(int progress) {
        // 150 becomes 100 and -5 becomes 0.
        return Math.max(0, Math.min(progress, 100));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the animator here keeps it from updating and invalidating a view that is no
        // longer in a window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mTrackPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // The sweep is the share of 100 times 360 degrees, measured from the top, so 50 gives a
        // half ring ending at the bottom.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mProgressPaint);
    }
}
