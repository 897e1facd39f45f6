/*
 * Manages one banner ad inside a RelativeLayout that this controller owns. createBannerContainer
 * must run first, because loadAd returns false while container is null. loadAd then tears down any
 * previous banner, detaches the container and hands it to loadBannerNew, which builds a fresh
 * banner view, puts it in the container and attaches the container to the host view group.
 * releaseBanner, destroyAd and the load methods share the container, bannerView and bannerListener
 * fields, so after destroyAd a new createBannerContainer call starts over.
 */
package cn.ixdania.admobgensdk.gdt.banner;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.gdt.listener.BannerAdListenerAdapter;

import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * Banner广告控制器
 */
public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {

    /**
     * 广告容器
     */
    public RelativeLayout container;
    /**
     * banner广告
     */
    public UnifiedBannerView bannerView;
    /**
     * banner广告监听适配类
     */
    public BannerAdListenerAdapter bannerListener;

    /**
     * 释放广告
     */
    private void releaseBanner() {
        // Any exception during teardown is printed and swallowed, so destroyAd and loadAd go on
        // with their own cleanup.
        try {
            //释放广告监听
            if (bannerListener != null) {
                bannerListener.release();
                bannerListener = null;
            }
            if (bannerView != null) {
                // The view is destroyed and then detached from its parent; nulling the field
                // afterwards makes loadBannerNew build a new view on its next call.
                bannerView.destroy();
                ViewParent parent = bannerView.getParent();
                if (parent != null) {
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(bannerView);
                    }
                }
                bannerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建Banner广告容器
     * 处理展示Banner广告的布局容器<br/>
     *
     * @param baseAd 广告基类
     * @return 返回用于展示Banner布局容器
     */
    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd baseAd) {
        // A container is built only once and later calls return the existing one; with a null or
        // destroyed baseAd and no existing container, the result is null.
        if (baseAd != null && !baseAd.isDestroy() && container == null) {
            container = new RelativeLayout(baseAd.getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            container.setLayoutParams(layoutParams);
        }
        return container;
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroyAd() {
        releaseBanner();
        if (container != null) {
            container.removeAllViews();
            ViewParent parent = container.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
            }
            // Clearing the field means the next createBannerContainer call creates a new
            // container.
            container = null;
        }
    }

    /**
     * 加载广告
     *
     * @param baseAd   广告基类
     * @param config   配置类
     * @param listener 广告加载监听
     * @return true:已开始加载，否则 false
     */
    @Override
    public boolean loadAd(final IADMobGenAd baseAd, final IADMobGenConfiguration config, final ADMobGenBannerAdListener listener) {
        // For example, without a prior createBannerContainer call, container is null and loadAd
        // returns false here before baseAd is even checked.
        if (container != null) {
            //先释放广告
            releaseBanner();
            //再移除
            ViewParent parent = container.getParent();
            // Detaching here lets loadBannerNew insert the container into the host view group
            // again at index 0.
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
            }
        } else {
            return false;
        }
        if (baseAd == null || baseAd.isDestroy() || config == null) {
            return false;
        }
        // baseAd must be an ADMobGenBannerView, otherwise this cast throws ClassCastException; its
        // refresh time is handed to the new banner view.
        int refreshTime = ((ADMobGenBannerView) baseAd).getRefreshTime();
        loadBannerNew(refreshTime, container, baseAd, config, listener);
        return true;
    }

    public void loadBannerNew(int refreshTime, final RelativeLayout layout, IADMobGenAd baseAd, IADMobGenConfiguration config, ADMobGenBannerAdListener listener) {
        if (baseAd == null
                || baseAd.isDestroy()
                || config == null
                || listener == null
                || container == null) {
            return;
        }
        //加载广告
        if (bannerView == null) {
            // A new adapter and view are built only when no banner exists, otherwise the existing
            // view is just reloaded; because loadAd releases the banner first, every call through
            // loadAd builds a new view.
            bannerListener = new BannerAdListenerAdapter(listener);
            bannerView = new UnifiedBannerView(baseAd.getActivity(), config.getAppId(), config.getBannerId(baseAd.getAdIndex()), bannerListener);
            bannerView.setRefresh(refreshTime);
            layout.addView(bannerView, 0);
            // The container is pulled from any current parent and then inserted at index 0 of
            // baseAd's param, but only when that param is a ViewGroup.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            if (baseAd.getParam() instanceof ViewGroup) {
                ((ViewGroup) baseAd.getParam()).addView(layout, 0);
            }
        }
        bannerView.loadAD();
    }
}
