/*
 * Detects an exposure by checking, on each pre-draw of a view, whether enough of it is visible,
 * and for how long. register and unregister attach or detach the ExposureCheck's own pre-draw
 * listener. check is meant to be run from that listener. It keeps its timing in the ExposureCheck,
 * so one ExposureCheck tracks one view.
 */
package cn.ixdania.admobgensdk.biz.loader.exposure;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;

/**
 * 曝光检测：视图在窗口中可见的区域不小于最小宽高，并持续 delay 毫秒，才算一次曝光
 */
public class ExposureHelper {

    /**
     * Nothing is done when the view, the check or its listener is missing, or when the tree
     * observer is no longer alive.
     */
    public static void register(View view, ExposureCheck check) {
        if (view == null || check == null || check.getCheckListener() == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            // 先移除，避免同一个监听重复添加
            observer.removeOnPreDrawListener(check.getCheckListener());
            observer.addOnPreDrawListener(check.getCheckListener());
        }
    }

    public static void unregister(View view, ExposureCheck check) {
        if (view == null || check == null || check.getCheckListener() == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(check.getCheckListener());
        }
    }

    /**
     * Returns true once the view has stayed visible for delay ms, and marks the check as exposed.
     * With delay 1000, the first visible draw stores the start time, schedules a redraw 1000 ms
     * later and returns false. The draw at or after 1000 ms returns true. With delay 0 or less,
     * the first visible draw returns true at once.
     */
    public static boolean check(View view, ExposureCheck check, boolean checkFocus, long delay) {
        if (view == null || check == null) {
            return false;
        }
        if (!isVisible(view, check, checkFocus)) {
            // 不可见时重新计时
            check.setPreTime(0);
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        if (check.getPreTime() <= 0) {
            check.setPreTime(now);
            if (delay > 0) {
                // 到时间后再绘制一次，触发下一次检测
                view.postInvalidateDelayed(delay);
                return false;
            }
        } else if (now - check.getPreTime() < delay) {
            return false;
        }
        check.setExposured(true);
        return true;
    }

    /**
     * Reuses the ExposureCheck's Rect for the visible area. The minimum size is capped by the
     * view's own size. For example, with minWidth 100 a view 80 px wide needs only 80 px visible,
     * and a zero-size visible area never counts.
     */
    private static boolean isVisible(View view, ExposureCheck check, boolean checkFocus) {
        if (view.getWindowToken() == null || !view.isShown()) {
            return false;
        }
        if (checkFocus && !view.hasWindowFocus()) {
            return false;
        }
        Rect rect = check.getRect();
        if (!view.getLocalVisibleRect(rect)) {
            return false;
        }
        return rect.width() >= Math.min(check.getMinWidth(), view.getWidth())
                && rect.height() >= Math.min(check.getMinHeight(), view.getHeight())
                && rect.width() > 0 && rect.height() > 0;
    }
}
