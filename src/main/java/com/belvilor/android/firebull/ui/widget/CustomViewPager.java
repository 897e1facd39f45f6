package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off ({@link #setForbidScroll}); pages can then still
 * be changed with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean mForbidScroll;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForbidScroll(boolean forbidScroll) {
        mForbidScroll = forbidScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mForbidScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // multi-touch pointer index errors of the support ViewPager
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mForbidScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
