/*
 * Holds the SDK version string as a constant and returns it.
 */
package cn.ixdania.admobgensdk.entity;

/**
 * Sdk公共信息
 */
public class ADMobGenCommon {

    public static final String SDK_VERSION = "2.4.8";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
