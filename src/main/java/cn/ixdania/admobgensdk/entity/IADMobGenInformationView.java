/*
 * A single platform feed-ad view: it returns its Android view, renders and destroys it, and
 * reports whether it is video and which SDK produced it.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;

/**
 * 各平台返回的信息流视图
 */
public interface IADMobGenInformationView {

    View getInformationAdView();

    void render();

    void destroy();

    boolean isVideo();

    String getSdkName();

    void setADMobGenVideoListener(ADMobGenVideoListener listener);
}
