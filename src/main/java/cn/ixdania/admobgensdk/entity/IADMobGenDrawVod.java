/*
 * A loaded draw video ad: it exposes its view, renders with or without click views, reports video
 * events to a listener, and is destroyed when done.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenDrawVodVideoListener;

import java.util.List;

/**
 * Draw视频广告对象
 */
public interface IADMobGenDrawVod {

    String getPlatform();

    View getView();

    void render();

    void render(List<View> clickViews);

    void destroy();

    void setADMobGenVideoListener(ADMobGenDrawVodVideoListener listener);
}
