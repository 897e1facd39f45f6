package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A horizontal SeekBar (0..100) with a small label above it that shows the value over the thumb.
 * The owner moves the label with {@link #updateTextView(int)}.
 */
public class HIndicatorSeekBar extends LinearLayout {

    private TextView mIndicatorTv;
    private SeekBar mSeekBar;

    public HIndicatorSeekBar(Context context) {
        super(context);
        init();
    }

    public HIndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HIndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mIndicatorTv = new TextView(getContext());
        mIndicatorTv.setTextColor(Color.WHITE);
        mIndicatorTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mIndicatorTv.setGravity(Gravity.CENTER);
        addView(mIndicatorTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(100);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Shows {@code progress} in the label and centres the label over the thumb position of that
     * value.
     */
    public void updateTextView(final int progress) {
        mIndicatorTv.setText(String.valueOf(progress));
        if (mSeekBar.getWidth() == 0) {
            // not laid out yet: place it once the bar has a width
            post(new Runnable() {
                @Override
                public void run() {
                    if (mSeekBar.getWidth() > 0) {
                        placeIndicator(progress);
                    }
                }
            });
            return;
        }
        placeIndicator(progress);
    }

    private void placeIndicator(int progress) {
        int max = Math.max(1, mSeekBar.getMax());
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        float thumbX = mSeekBar.getLeft() + mSeekBar.getPaddingLeft() + track * (float) progress / max;
        mIndicatorTv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mIndicatorTv.setTranslationX(thumbX - mIndicatorTv.getMeasuredWidth() / 2f);
    }
}
