package cn.ixdania.admobgensdk.ad.listener;

/**
 * 广告监听基础接口
 */
public interface ADMobGenAdListener {

    void onADClick();

    void onADFailed(String error);

    void onADReceiv();

    void onAdClose();
}
