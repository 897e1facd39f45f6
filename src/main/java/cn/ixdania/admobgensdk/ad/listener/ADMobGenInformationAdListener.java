package cn.ixdania.admobgensdk.ad.listener;

/**
 * 信息流自渲染视图的监听类型
 */
public interface ADMobGenInformationAdListener extends ADMobGenAdListener {
}
