/*
 * Self-rendered native ad: it supplies text, icon, image list and a media view, reports whether it
 * is video, and accepts a video listener. registerViewForInteraction binds the host container and
 * any clickable views passed to it.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedVideoListener;
import cn.ixdania.admobgensdk.biz.widget.nativeunified.ADMobGenNativeUnifiedContainer;

import java.util.List;

/**
 * 原生自渲染广告对象
 */
public interface IADMobGenNativeUnifiedAd {

    String getTitle();

    String getDescription();

    String getIcon();

    List<String> getImageList();

    View getMediaView();

    String getPlatform();

    boolean isVideo();

    void registerVideoLister(ADMobGenNativeUnifiedVideoListener listener);

    void registerViewForInteraction(ADMobGenNativeUnifiedContainer container, View... views);
}
