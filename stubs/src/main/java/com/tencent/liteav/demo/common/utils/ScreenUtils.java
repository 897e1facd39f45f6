// Stand-in for the Tencent LiteAV demo helpers (com.tencent.liteav.demo.common.utils, not served
// here): the screen size in pixels from the display metrics.
package com.tencent.liteav.demo.common.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
