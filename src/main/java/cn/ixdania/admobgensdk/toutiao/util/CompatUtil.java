/*
 * Device checks read from android.os.Build: the API level against a fixed threshold, and the
 * manufacturer string, compared case-insensitively, together with the API level.
 */
package cn.ixdania.admobgensdk.toutiao.util;

import android.os.Build;

/**
 * 头条模板广告的兼容性判断
 */
public class CompatUtil {

    /**
     * Android 5.0 以下
     */
    public static boolean isLowAndroidVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Android 8.0 及以上的小米手机
     */
    public static boolean isXiaomiAndroid8OrAbove() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
