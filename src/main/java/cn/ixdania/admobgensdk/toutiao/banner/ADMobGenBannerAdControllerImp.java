/*
 * Runs one banner slot through the TTAdNative SDK. createBannerContainer builds the HFContainer
 * once and keeps it. loadAd then detaches that container and frees the previous loader. It sizes
 * an AdSlot from the host view, passes a new BannerAdLoader to loadBannerExpressAd and re-attaches
 * the container at index 0 of the ad's param ViewGroup. destroyAd frees the loader and removes the
 * container. createBannerContainer must run before loadAd, because loadAd returns false while the
 * container is null.
 */
package cn.ixdania.admobgensdk.toutiao.banner;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.banner.HFContainer;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.BannerAdLoader;
import cn.ixdania.admobgensdk.toutiao.util.CompatUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Banner广告对象
 */

public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {

    /**
     * Made by createBannerContainer and reused across loads; destroyAd detaches it and sets it to
     * null, so a new container is needed before the next loadAd.
     */
    public RelativeLayout bannerContainer;    //广告显示层

    /**
     * Cleared by releaseResources on every load and destroy, so getAdNative builds a new one from
     * the current activity on each loadAd.
     */
    public TTAdNative adNative;
    /**
     * Loader for the latest request; it is released and replaced on each loadAd.
     */
    public BannerAdLoader bannerLoader;

    public ADMobGenBannerAdControllerImp() {
    }

    /**
     * 内部获取 TTAdNative
     */
    private TTAdNative getAdNative(IADMobGenAd ad) {
        // Stays null when SdkInitImp has no manager yet, which makes loadAd return false.
        if (adNative == null) {
            TTAdManager ttAdManager = SdkInitImp.getAdManager();
            if(ttAdManager!=null){
                adNative = ttAdManager.createAdNative(ad.getActivity());
            }
        }
        return adNative;
    }

    /**
     * {@inheritDoc}
     * 创建广告View的父布局
     */
    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd ad) {
        // Does nothing when a container already exists or the ad is null or destroyed; the current
        // field, possibly null, is returned.
        if (null != ad && !ad.isDestroy() && bannerContainer == null) {
            bannerContainer = new HFContainer(ad.getActivity());
            // In Android, setting even an empty listener marks the container clickable.
            bannerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return bannerContainer;
    }

    /**
     * {@inheritDoc}
     * 销毁Banner广告对象
     */
    @Override
    public void destroyAd() {
        releaseResources();
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            final ViewParent parent = bannerContainer.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(bannerContainer);
            }
            bannerContainer = null;
        }
    }

    /**
     * {@inheritDoc}
     * 加载广告数据，并在父布局中插入广告视图
     */
    @Override
    public boolean loadAd(final IADMobGenAd ad, IADMobGenConfiguration configuration
            , final ADMobGenBannerAdListener adMobGenBannerAdListener) {
        if (bannerContainer == null) {
            return false;
        }
        // 每次都需要清除下
        final ViewParent parent = bannerContainer.getParent();
        // Adding a view that still has a parent throws IllegalStateException in Android, so the
        // container is detached before it is added again below.
        if (parent != null && parent instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) parent;
            group.removeView(bannerContainer);
        }

        // Drops the old loader and SDK handle so the new request starts with fresh ones.
        releaseResources();
        if (null != ad && !ad.isDestroy() && null != configuration) {
            // The slot id is picked by the ad's index in the configuration.
            String adId = configuration.getBannerId(ad.getAdIndex());

            // Defaults used when the ad is not an ADMobGenBannerView: no refresh and a 640 by 100
            // dp request.
            int refreshTime = 0;
            int width = 640;
            int height = 100;
            if (ad instanceof ADMobGenBannerView) {
                ADMobGenBannerView adMobGgenBannerView = (ADMobGenBannerView) ad;
                // Example: a measured width of 1080 px at density 3.0 gives 360 dp wide and
                // 360*100/640 = 56 dp high, keeping the 640:100 ratio; an unmeasured view counts
                // as 640 px.
                int pxWidth = adMobGgenBannerView.getMeasuredWidth() == 0 ? 640 : adMobGgenBannerView.getMeasuredWidth();
                float density = adMobGgenBannerView.getResources().getDisplayMetrics().density;
                int dpWidth = (int) (pxWidth / density);
                width = dpWidth;
                height = dpWidth * 100 / 640;
                refreshTime = adMobGgenBannerView.getRefreshTime();
                // With the flag set, the load stops with false when either CompatUtil device check
                // matches, before any loader or request is made.
                boolean isRemoveTouTiao = adMobGgenBannerView.isRemoveTouTiaoBannerInXiaoMiUp8();
                if(isRemoveTouTiao){
                    if(CompatUtil.isLowAndroidVersion()){
                        // 可能存在兼容性，日志告警
                        Log.i("ADMobGen_Inner_Log","过滤头条在安卓低版本上的Banner广告，经过测试头条的Banner广告在安卓低版本的手机上可能存在兼容性问题");
                        return false;
                    } else if(CompatUtil.isXiaomiAndroid8OrAbove()){
                        //过滤开关生效
                        Log.i("ADMobGen_Inner_Log","Banner广告通过setRemoveTouTiaoBannerInXiaoMiUp8设置为true将不在安卓8.0及以上的小米手机中获取头条的Banner广告");
                        return false;
                    }
                }
            }

            // 设置广告属性
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId) //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, height) //期望模板广告view的size,单位dp
                    .setImageAcceptedSize(640, 100)
                    .build();

            // The loader gets the container, refresh time and listener; the SDK reports results to
            // it.
            bannerLoader = new BannerAdLoader(ad.getActivity(), bannerContainer,
                    refreshTime,adMobGenBannerAdListener);

            final TTAdNative ttNative = getAdNative(ad);
            if (null == ttNative) {
                return false;
            }

            // The container is attached once the request is issued, as the first child of the
            // param view group.
            ttNative.loadBannerExpressAd(adSlot,bannerLoader);
            if(ad.getParam() instanceof ViewGroup){
                ((ViewGroup)ad.getParam()).addView(bannerContainer,0);
            }
            // True means the request was issued, not that an ad has arrived.
            return true;
        }

        return false;
    }

    /**
     * Every step is null-checked, so with nothing loaded this only clears adNative.
     */
    private void releaseResources() {
        if (bannerLoader != null) {
            bannerLoader.release();
            bannerLoader = null;
        }
        adNative = null;
    }

}
