package com.belvilor.android.firebull.utils;

import android.view.View;

/**
 * A click listener that ignores a click coming less than MIN_CLICK_DELAY_TIME after the last
 * one it passed on, so a double tap does not run the action twice.
 */
public abstract class NoDoubleListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
