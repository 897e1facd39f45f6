/*
 * Contract for each platform adapter: report its version and platform, prepare in beforInit before
 * the configuration is fetched, then initialize with that configuration.
 */
package cn.ixdania.admobgensdk.common;

import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

/**
 * 各广告平台的初始化入口，由AdManager在配置获取后调用
 */
public interface ISdkInit {

    String getSdkVersion();

    String getPlatform();

    /**
     * 获取配置前调用
     */
    void beforInit();

    void init(IADMobGenConfiguration configuration);
}
