/*
 * Logging gate for the SDK: every method writes under one tag, and only while the SDK instance
 * reports debug logging on. The request and failure helpers build one line from platform, ad type
 * and index.
 */
package cn.ixdania.admobgensdk.util;

import android.util.Log;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

/**
 * Sdk日志，只有接入方开启日志时才打印
 */
public class AdLogger {
    public static final String TAG = "ADMobGenSDK";

    public static void log(String msg) {
        if (ADMobGenSDK.instance().isOpenDebugLog()) {
            // String.valueOf turns a null message into "null" instead of throwing.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logDebug(String msg) {
        if (ADMobGenSDK.instance().isOpenDebugLog()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logAdRequest(String adType, int adIndex, String platform) {
        // The type and index are joined with an underscore, e.g. type "banner" and index 2 give
        // "banner_2".
        log(platform + " 开始获取广告 : " + adType + "_" + adIndex);
    }

    public static void logAdFailure(String adType, int adIndex, String platform, String msg) {
        log(platform + " 获取广告失败 : " + adType + "_" + adIndex + " , " + msg);
    }
}
