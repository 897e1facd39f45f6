package cn.ixdania.admobgensdk.entity;

/**
 * 开屏平台回调的标记接口，回调方法见 ADMobGenSplashAdListener
 */
public interface IADMobGenSplashCallBack {
}
