/*
 * Stores the start time of each circle in a list. While running, a repeating runnable adds one
 * entry every speed ms. onDraw computes each circle's age from the clock, draws it, and drops it
 * once its age reaches the duration. Drawing keeps requesting the next frame while any circle is
 * left, so circles already started finish after stop(). With the default 2000 and 500 ms, about
 * four circles are on screen at once.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Circles that spread out from the centre and fade: while running a new circle starts every
 * {@link #setSpeed speed} ms and each one grows to the view's edge over
 * {@link #setDuration duration} ms, its growth shaped by the interpolator.
 */
public class RippleDiffusionView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Uptime milliseconds at which each live circle started, oldest first.
     */
    private final List<Long> mRippleStarts = new ArrayList<>();
    private Interpolator mInterpolator = new LinearInterpolator();
    private long mDuration = 2000;
    private long mSpeed = 500;
    private long mLastStart;
    private boolean mRunning;
    /** Radius a circle starts from, as a share of the largest radius. */
    private float mInitialRadiusRate = 0.3f;

    /**
     * Reposts itself every mSpeed ms and stops once mRunning is false.
     */
    private final Runnable mCreateRipple = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mRippleStarts.add(now);
            mLastStart = now;
            invalidate();
            postDelayed(this, mSpeed);
        }
    };

    public RippleDiffusionView(Context context) {
        super(context);
        init();
    }

    public RippleDiffusionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleDiffusionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    /** Life of one circle, in ms. */
    public void setDuration(long duration) {
        // Kept at least 1 ms, so the age fraction in onDraw never divides by zero.
        mDuration = Math.max(1, duration);
    }

    /** Time between two new circles, in ms. */
    public void setSpeed(long speed) {
        // Kept at least 1 ms, so the repost loop never runs with no delay.
        mSpeed = Math.max(1, speed);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void start() {
        // A second start would begin another repost chain alongside the first, so it is ignored.
        if (mRunning) {
            return;
        }
        mRunning = true;
        // Run at once so the first circle appears immediately rather than after one interval.
        mCreateRipple.run();
    }

    /** Stops new circles; the ones already spreading finish. */
    public void stop() {
        mRunning = false;
        removeCallbacks(mCreateRipple);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        // Drops circles left from the previous run, so a view attached again starts with none.
        mRippleStarts.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (maxRadius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // At the default rate of 0.3, a view 200 wide and 200 tall gives circles that grow from
        // radius 30 to 100.
        float initialRadius = maxRadius * mInitialRadiusRate;
        int baseAlpha = Color.alpha(mPaint.getColor());
        long now = SystemClock.uptimeMillis();
        Iterator<Long> iterator = mRippleStarts.iterator();
        while (iterator.hasNext()) {
            long start = iterator.next();
            // Age as a share of the duration: 500 ms into a 2000 ms life gives 0.25. With the
            // linear interpolator and the sizes above, that is radius 47.5 and alpha 255 times
            // 0.75, about 191.
            float fraction = (now - start) / (float) mDuration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float eased = mInterpolator.getInterpolation(fraction);
            float radius = initialRadius + (maxRadius - initialRadius) * eased;
            int color = mPaint.getColor();
            // setAlpha changes the paint's color, so the full color is saved before each circle
            // and put back after it, keeping the base alpha for the next one.
            mPaint.setAlpha((int) (baseAlpha * (1f - eased)));
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(color);
        }
        if (!mRippleStarts.isEmpty()) {
            // Requests the next frame only while circles remain, so the view stops redrawing once
            // the last one fades.
            postInvalidateOnAnimation();
        }
    }
}
