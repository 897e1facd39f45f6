/*
 * Two independent switches: a mutable static log flag, and a debug state read live from the SDK
 * singleton on each call.
 */
package cn.ixdania.admobgensdk.biz.render;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

/**
 * 调试开关
 */
public class DebugFlags {

    /**
     * 日志总开关，关闭后即使接入方开启了日志也不打印
     */
    public static boolean logEnabled = true;

    /**
     * 接入方以debug模式初始化Sdk时为true
     */
    public static boolean isEnabled() {
        return ADMobGenSDK.instance().isDebug();
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
