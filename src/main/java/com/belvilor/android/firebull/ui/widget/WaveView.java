/*
 * Draws a round badge: a translucent dark disc, an orange water fill whose top edge is a wave at a
 * height set by the progress, and a bold white title centred on it. A repeating 0..1 animator
 * stores its value as the wave's phase and invalidates, so each frame onDraw redraws the wave
 * shifted a little. The animator runs from attach to detach and can be paused and resumed in
 * between.
 */
package com.belvilor.android.firebull.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round badge filled with moving water up to a level of 0..100 (the remaining votes / flames),
 * with a title in the middle. The wave moves until {@link #pauseAnimation()}.
 */
public class WaveView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWavePath = new Path();
    private final Path mCirclePath = new Path();
    /**
     * Starts at 100, so the badge is full and flat until a progress is set.
     */
    private int mProgress = 100;
    private String mCenterTitle = "";
    /** Horizontal shift of the wave, 0..1 of one wave length. */
    private float mPhase;
    private ValueAnimator mWaveAnimator;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBgPaint.setColor(0x66000000);
        mWavePaint.setColor(0xFFFF7A2F);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setFakeBoldText(true);

        // One run of 1500 ms moves the wave by exactly one wave length; linear and infinite, so
        // the motion has no visible restart.
        mWaveAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWaveAnimator.setDuration(1500);
        mWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaveAnimator.setInterpolator(new LinearInterpolator());
        mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Water level in percent, kept within 0..100. */
    public void setProgressValue(int progress) {
        mProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void setCenterTitle(String title) {
        mCenterTitle = title == null ? "" : title;
        invalidate();
    }

    public void pauseAnimation() {
        if (mWaveAnimator.isStarted()) {
            mWaveAnimator.pause();
        }
    }

    public void resumeAnimation() {
        // A call before attach does nothing; onAttachedToWindow calls this again, so the wave
        // still starts then.
        if (!isAttachedToWindow()) {
            return;
        }
        // Not started means first use or cancelled by a detach, so start it; otherwise resume only
        // if it was paused.
        if (!mWaveAnimator.isStarted()) {
            mWaveAnimator.start();
        } else if (mWaveAnimator.isPaused()) {
            mWaveAnimator.resume();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancel rather than pause, so isStarted is false again and the next attach takes the
        // start branch above.
        mWaveAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // 40dp unless the parent's spec asks for an exact size or allows less.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side and is centred, so a non-square view gets empty
        // margins.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float radius = size / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, mBgPaint);

        mCirclePath.reset();
        mCirclePath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mCirclePath);
        float left = cx - radius;
        float bottom = cy + radius;
        float level = bottom - size * mProgress / 100f;
        // Flat when empty or full; otherwise the crests reach 5% of the size above and below the
        // level.
        float amplitude = mProgress >= 100 || mProgress <= 0 ? 0 : size * 0.05f;
        float waveLength = size;
        mWavePath.reset();
        // Starts one wave length left of the circle; as the phase goes from 0 to 1 it slides right
        // by one full wave, which looks the same as phase 0, so the loop is seamless.
        float startX = left - waveLength + mPhase * waveLength;
        mWavePath.moveTo(startX, level);
        // Each step draws half a wave, and the sign flip alternates crest and trough, until the
        // path is past the right edge by a wave length.
        for (float x = startX; x <= left + size + waveLength; x += waveLength / 2f) {
            mWavePath.quadTo(x + waveLength / 4f, level - amplitude, x + waveLength / 2f, level);
            amplitude = -amplitude;
        }
        // Drops to the bottom and back, closing the shape so everything below the wave is filled.
        mWavePath.lineTo(left + size + waveLength, bottom);
        mWavePath.lineTo(startX, bottom);
        mWavePath.close();
        canvas.drawPath(mWavePath, mWavePaint);
        // Undoes the circle clip before the title is drawn.
        canvas.restoreToCount(save);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically on cy instead of
        // putting the baseline there.
        canvas.drawText(mCenterTitle, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
