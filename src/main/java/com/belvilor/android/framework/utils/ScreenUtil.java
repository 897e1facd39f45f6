package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕工具
 */
public class ScreenUtil {

    /**
     * 屏幕宽度(px), filled by setDisplay; 0 until then.
     */
    public static int WIDTH;

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Records the screen width in WIDTH.
     */
    public static void setDisplay(Context context) {
        if (context == null) {
            return;
        }
        WIDTH = getMetrics(context).widthPixels;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * 屏幕密度 (1.0 at 160 dpi)
     */
    public static float getDensity(Context context) {
        return getMetrics(context).density;
    }

    /**
     * dp to px, rounded to the nearest pixel, e.g. 10 dp at density 3 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * getDensity(context) + 0.5f);
    }

    /**
     * px to dp, rounded to the nearest dp, e.g. 30 px at density 3 gives 10.
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / getDensity(context) + 0.5f);
    }
}
