/*
 * Describes a native ad's display data and its actions: exposure and click reporting, either
 * through a rendered view or directly with click coordinates when a page draws the ad itself, plus
 * release.
 */
package zalverio.library.ad.model;

import android.view.View;

import java.util.List;

/**
 * 原生广告数据
 */
public interface IAdmNativeAd {

    String getKey();

    String getTitle();

    String getContent();

    String getImageUrl();

    String getIconUrl();

    List<String> getImageList();

    /**
     * 广告视图曝光，只上报一次
     */
    void adExposure(View view);

    void adClick(View view);

    /**
     * 由页面（JS）自行渲染时的曝光
     */
    void adDirectExposure();

    /**
     * 由页面（JS）自行渲染时的点击，带点击坐标
     */
    void adDirectClick(int downX, int downY, int upX, int upY, int width, int height, int clickPointX, int clickPointY);

    void destroy();
}
