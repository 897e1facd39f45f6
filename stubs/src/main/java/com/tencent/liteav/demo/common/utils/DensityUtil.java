// Stand-in for the Tencent LiteAV demo helpers (com.tencent.liteav.demo.common.utils, not served
// here): dp to px with the display density, rounded to the nearest pixel.
package com.tencent.liteav.demo.common.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
