/*
 * Base click listener that passes a click on to onViewClick only when more than 500 ms have passed
 * since this instance last accepted one.
 */
package zalverio.library.listener;

import android.view.View;

/**
 * 点击监听，500ms内的重复点击只响应一次
 */
public abstract class ClickListener implements View.OnClickListener {
    public long lastClickTime;

    public abstract void onViewClick(View view);

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        // e.g. clicks at 1000 and 1400 ms: the second is dropped, while one at 1600 ms is handled.
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            onViewClick(view);
        }
    }
}
