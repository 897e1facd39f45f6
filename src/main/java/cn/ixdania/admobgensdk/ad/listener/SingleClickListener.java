package cn.ixdania.admobgensdk.ad.listener;

import android.view.View;

/**
 * Drops repeat clicks on the same view that arrive within 250 ms of the last accepted one. A click
 * on a view with a different id is always passed on at once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    public long lastClickTime = 0;
    public int lastClickViewId = 0;

    public abstract void onSingleClick(View v);

    private void fireSingleClick(View view, long currentTime) {
        lastClickTime = currentTime;
        onSingleClick(view);
    }

    @Override
    public final void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        int currentClickViewId = v.getId();
        if (lastClickViewId != currentClickViewId) {
            lastClickViewId = currentClickViewId;
            fireSingleClick(v, currentClickTime);
        } else {
            // Only accepted clicks update lastClickTime. For clicks at 1000, 1200 and 1300 ms, the
            // one at 1200 is ignored (200 ≤ 250) and the one at 1300 passes (300 > 250).
            if (currentClickTime - lastClickTime > 250) {
                fireSingleClick(v, currentClickTime);
            }
        }
    }
}
