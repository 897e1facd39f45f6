package cn.ixdania.admobgensdk.admob.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.admob.banner.ADMobGenBannerAdControllerImp;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

/**
 * AdMob横幅容器：放入一条横幅后，按轮询时间（秒，0为不轮询）通过控制器再请求下一条；不在屏幕上时推迟轮询
 */
public class AdMobBannerRefreshContainer extends RelativeLayout {
    public ADMobGenBannerAdControllerImp controller;
    public IADMobGenAd ad;
    public IADMobGenConfiguration configuration;
    public int refreshTime;
    public ADMobGenBannerAdListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public AdMobBannerRefreshContainer(Activity activity, ADMobGenBannerAdControllerImp controller) {
        super(activity);
        this.controller = controller;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup(IADMobGenAd ad, IADMobGenConfiguration configuration, int refreshTime, ADMobGenBannerAdListener listener) {
        this.ad = ad;
        this.configuration = configuration;
        this.refreshTime = refreshTime;
        this.listener = listener;
    }

    /**
     * 换上新的横幅视图，并开始下一轮计时
     */
    public void updateBannerView(View bannerView, int index) {
        if (bannerView == null) {
            return;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (child instanceof AdMobBannerCustom) {
                ((AdMobBannerCustom) child).destroy();
            } else if (child instanceof AdMobVideoBannerView) {
                ((AdMobVideoBannerView) child).release();
            }
        }
        addView(bannerView, Math.min(index, getChildCount()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        if (handler != null && refreshTime > 0) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, refreshTime * 1000L);
        }
    }

    private void refresh() {
        if (controller == null || ad == null || ad.isDestroy() || configuration == null || listener == null) {
            return;
        }
        if (!isShown()) {
            scheduleRefresh();
            return;
        }
        boolean isRewardVideo = ad instanceof ADMobGenBannerView && ((ADMobGenBannerView) ad).isAdmobileVod();
        controller.loadBanner(ad, configuration, isRewardVideo, listener);
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdMobBannerCustom) {
                ((AdMobBannerCustom) child).destroy();
            } else if (child instanceof AdMobVideoBannerView) {
                ((AdMobVideoBannerView) child).release();
            }
        }
        controller = null;
        ad = null;
        configuration = null;
        listener = null;
    }
}
