package cn.ixdania.admobgensdk.ad;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;

/**
 * 所有广告对象的公共接口
 *
 * @param <T> 广告监听类型
 * @param <E> getParam 返回的广告对象类型
 */
public interface IADMobGenAd<T extends ADMobGenAdListener, E> {

    void destroy();

    Activity getActivity();

    int getAdIndex();

    String getKey();

    T getListener();

    void setListener(T listener);

    boolean isDestroy();

    void loadAd();

    long getExposureDelay();

    int getInformationOrNativeType();

    boolean isRewardAd();

    boolean distinguishRewardAd();

    E getParam();

    String getAdStrType();
}
