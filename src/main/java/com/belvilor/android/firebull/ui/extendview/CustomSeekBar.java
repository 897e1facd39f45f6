package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The player's SeekBar; it tells its {@link OnSeekBarTouchListener} when a finger goes down on it
 * and when it is lifted (or the touch is cancelled), so the screen can hold its pager still while
 * the user seeks.
 */
public class CustomSeekBar extends SeekBar {

    public interface OnSeekBarTouchListener {
        void onSeekBarTouchDown();

        void onSeekBarTouchUp();
    }

    private OnSeekBarTouchListener mTouchListener;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarTouchListener(OnSeekBarTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchListener != null && isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchListener.onSeekBarTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchListener.onSeekBarTouchUp();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
