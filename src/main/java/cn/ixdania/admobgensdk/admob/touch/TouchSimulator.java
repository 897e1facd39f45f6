package cn.ixdania.admobgensdk.admob.touch;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在视图中心模拟一次按下和抬起，走视图自身的点击流程
 */
public class TouchSimulator {

    public static void simulateClick(View view) {
        if (view == null) {
            return;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
