package com.belvilor.android.firebull.utils;

import android.graphics.Color;

/**
 * Colour checks.
 */
public class ColorUtil {

    /**
     * Whether an ARGB colour is light, by its perceived brightness (ITU-R BT.601 weights) being
     * at least half of white; alpha is ignored.
     */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 255 / 2.0;
    }
}
