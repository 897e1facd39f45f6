/*
 * Wraps a third-party native feed ad view in an InformationCloseLayout, so callers get one view
 * that can carry a close button. The constructor builds the container. bindInformationView then
 * adds the platform view, gives it a fixed id and, when a close listener is given, asks the
 * container to place a close button that stays hidden until showCloseButton is called.
 * getInformationAdView returns the container, not the platform view, while render, isVideo and the
 * video listener are passed through to the wrapped view. destroy runs once, guarded by the
 * destroyed flag; after it, isDestroy reports true and render does nothing.
 */
package cn.ixdania.admobgensdk.biz.information;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationView;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

/**
 * 原生信息流广告的一个容器，把第三方平台返回回来的广告View，塞到一个新建的container中
 */
public class InformationAdHolder implements IADMobGenInformation {

    /**
     * 原生信息流广告容器
     */
    public InformationCloseLayout container = null;
    /**
     * 第三方平台返回的原生信息流广告
     */
    public IADMobGenInformationView informationView = null;

    /**
     * 广告对象是否被销毁
     */
    public boolean destroyed;

    /**
     * 构造器，需要一个Context对象来创建原生信息流广告容器
     *
     * @param context Context
     */
    public InformationAdHolder(Context context) {
        // The container fills its parent's width and grows with the ad's height.
        container = new InformationCloseLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 把广告View放入容器，有关闭监听时添加关闭按钮
     */
    public void bindInformationView(IADMobGenInformationView informationView, int adType, InformationAdStyle configStyle, View.OnClickListener closeListener) {
        // informationView must not be null here, because its view is read below without a check.
        this.informationView = informationView;
        if (container != null) {
            View adView = this.informationView.getInformationAdView();
            // The fixed id lets the close layout align the button to this view's bottom;
            // layoutCloseButton only adds that rule when the id is not -1.
            adView.setId(R.id.admobgensdk_info_id);
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (closeListener != null) {
                container.addCloseButton(adType, adView, configStyle, closeListener);
            }
        }
    }

    public void showCloseButton() {
        if (container != null) {
            container.showCloseButton();
        }
    }

    @Override
    public void destroy() {
        try {
            // The flag is set before any teardown, so a second call does nothing, even if the
            // first one threw partway.
            if (!destroyed) {
                destroyed = true;
                if (this.informationView != null) {
                    this.informationView.destroy();
                    // After the platform ad destroys itself, its view's children are cleared, and
                    // then the container's, so no ad views stay attached.
                    if (this.informationView.getInformationAdView() != null && this.informationView.getInformationAdView() instanceof ViewGroup) {
                        ((ViewGroup) this.informationView.getInformationAdView()).removeAllViews();
                    }
                }
                if (this.container != null) {
                    this.container.removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getInformationAdView() {
        return container;
    }

    @Override
    public boolean isDestroy() {
        // A holder with no container also counts as destroyed.
        return destroyed || container == null;
    }

    /**
     * 当前信息流广告是否为视频类型的广告
     *
     * @return true:是视频广告  false：不是视频广告
     */
    @Override
    public boolean isVideo() {
        return informationView != null && informationView.isVideo();
    }

    @Override
    public void render() {
        try {
            if (isDestroy()) return;
            if (null != informationView) {
                informationView.render();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setADMobGenVideoListener(ADMobGenVideoListener listener) {
        if (null != informationView) {
            informationView.setADMobGenVideoListener(listener);
        }
    }
}
