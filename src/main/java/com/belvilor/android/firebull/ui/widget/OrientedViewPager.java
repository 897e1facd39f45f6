package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages either sideways (the default) or up and down (the full-screen video
 * feed). In vertical mode the pages are laid on top of each other and moved vertically, and touch
 * coordinates are swapped so a vertical drag pages.
 */
public class OrientedViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation mOrientation = Orientation.HORIZONTAL;

    public OrientedViewPager(Context context) {
        super(context);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation == null ? Orientation.HORIZONTAL : orientation;
        if (mOrientation == Orientation.VERTICAL) {
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            setPageTransformer(false, null);
        }
    }

    private boolean isVertical() {
        return mOrientation == Orientation.VERTICAL;
    }

    /** Maps the touch point so a vertical move becomes the horizontal move ViewPager tracks. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isVertical()) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted;
        try {
            intercepted = super.onInterceptTouchEvent(swapXY(ev));
        } catch (IllegalArgumentException e) {
            intercepted = false;
        }
        // give children the event as it was
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isVertical()) {
            return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Cancels the horizontal slide of each page and moves it vertically by the same fraction.
     */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
