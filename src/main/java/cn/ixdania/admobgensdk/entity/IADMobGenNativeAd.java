/*
 * Native ad data (title, description, image, platform), plus the raw platform object and a method
 * that binds shown and clickable views in a container.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 原生广告对象
 */
public interface IADMobGenNativeAd {

    String getTitle();

    String getDescription();

    String getImage();

    String getPlatform();

    Object getNative();

    void registerViewForInteraction(ViewGroup container, List<View> views, List<View> clickViews);
}
