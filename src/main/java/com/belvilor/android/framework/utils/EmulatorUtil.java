/*
 * Reads the build fields of the running device, lower-cases each through value, and reports an
 * emulator when any one of them matches a known emulator marker.
 */
package com.belvilor.android.framework.utils;

import android.os.Build;

/**
 * 模拟器检测, from the Build fields that stock emulators (Android SDK emulator, Genymotion,
 * VirtualBox images) report.
 */
public class EmulatorUtil {

    /**
     * Any single match is enough, except that brand and device must both start with "generic"; a
     * generic brand alone does not count.
     */
    public static boolean isEmulator() {
        String fingerprint = value(Build.FINGERPRINT);
        String model = value(Build.MODEL);
        String manufacturer = value(Build.MANUFACTURER);
        String brand = value(Build.BRAND);
        String device = value(Build.DEVICE);
        String product = value(Build.PRODUCT);
        String hardware = value(Build.HARDWARE);
        // Every marker is written in lower case because the fields were lowered, so a MODEL of
        // "Android SDK built for x86" becomes "android sdk built for x86" and matches.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("emulator")
                || product.contains("vbox86")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86");
    }

    /**
     * A null field becomes "", so no test below can throw; Locale.US keeps lower-casing the same
     * whatever the device language.
     */
    private static String value(String field) {
        return field == null ? "" : field.toLowerCase(java.util.Locale.US);
    }
}
