/*
 * Screen helpers for an activity: the real display size reported in portrait terms, and setting
 * the window's fullscreen flag. A null activity yields null from the first and no change from the
 * second.
 */
package cn.ixdania.admobgensdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.ixdania.admobgensdk.biz.model.ScreenInfo;

/**
 * 屏幕尺寸工具
 */
public class DensityUtil2 {

    /**
     * 竖屏下的宽高（宽取较小边），activity为空时返回null
     */
    public static ScreenInfo getScreenInfo(Activity activity) {
        if (activity == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics cover the whole display, including areas used by system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // Ordering the sides makes the result independent of rotation, e.g. 2340x1080 in landscape
        // gives width 1080 and height 2340.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        return new ScreenInfo(width, height);
    }

    public static void setFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
