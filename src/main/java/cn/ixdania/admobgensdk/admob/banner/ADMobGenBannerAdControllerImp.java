/*
 * Keeps one refreshing banner container plus one ad client and BannerLoadListener, and links each
 * load request to the view that will show its result. createBannerContainer must come first, since
 * loadAd returns false while no container exists. Each load releases the previous client and
 * listener and detaches the container before requesting again. destroyAd also empties and drops
 * the container, so later loads need createBannerContainer again.
 */
package cn.ixdania.admobgensdk.admob.banner;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.AdClientFactory;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.admob.loader.BannerLoadListener;
import cn.ixdania.admobgensdk.admob.view.AdMobBannerRefreshContainer;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {
    /**
     * loader
     */
    public IAdmobileAdClient client;
    public BannerLoadListener loadListener;
    /**
     * container
     */
    public AdMobBannerRefreshContainer bannerContainer;

    /**
     * The container is built lazily and then reused; for a null or destroyed ad the current field
     * is returned unchanged, which is null if none was built yet.
     */
    @Override
    public RelativeLayout createBannerContainer(final IADMobGenAd ad) {
        if (null == ad || ad.isDestroy()) {
            return bannerContainer;
        }
        if (bannerContainer == null) {
            bannerContainer = new AdMobBannerRefreshContainer(ad.getActivity(), this);
        }
        return bannerContainer;
    }

    @Override
    public void destroyAd() {
        releaseContainer();
    }

    /**
     * With a null, destroyed or unconfigured ad this still releases the old loader and detaches
     * the container before returning false.
     */
    @Override
    public boolean loadAd(final IADMobGenAd ad,
                          IADMobGenConfiguration configuration,
                          ADMobGenBannerAdListener listener) {
        if (bannerContainer == null) {
            return false;
        }
        releaseLoader();
        ViewParent parent = bannerContainer.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(bannerContainer);
        }
        if (null == ad || ad.isDestroy() || null == configuration) {
            return false;
        }
        boolean isRewardVideo = false;

        // Only an ADMobGenBannerView can switch to the reward-video format. Its refresh time goes
        // to the container, which is added at index 0, beneath the view's other children.
        if (ad instanceof ADMobGenBannerView) {
            ADMobGenBannerView bannerView = (ADMobGenBannerView) ad;
            int refreshTime = bannerView.getRefreshTime();
            bannerContainer.setup(ad, configuration, refreshTime, listener);
            ((ADMobGenBannerView) ad).addView(bannerContainer,0);
            isRewardVideo = bannerView.isAdmobileVod();
        }
        return loadBanner(ad, configuration,isRewardVideo, listener);
    }

    public boolean loadBanner(IADMobGenAd ad,
                              IADMobGenConfiguration configuration,
                              boolean isRewardVideo,
                              ADMobGenBannerAdListener listener) {
        if (null == ad || ad.isDestroy() || null == configuration || null == listener) {
            return false;
        }
        if(bannerContainer == null){
            return false;
        }
        // Repeated here because loadBanner is public and can be called without loadAd.
        releaseLoader();
        client = AdClientFactory.getInstance().createClient();
        IAdvertisingInfo adInfo = configuration.getBanner(ad.getAdIndex());
        loadListener = new BannerLoadListener((ADMobGenBannerView) ad, bannerContainer, isRewardVideo, listener);
        // The first argument is true only when the slot's reward value is exactly 1, and false for
        // a missing slot. For example, reward 1 with isRewardVideo false gives loadAd(true,
        // "BANNER", ...).
        client.loadAd(adInfo == null ? false : adInfo.getReward() == 1, isRewardVideo ? "REWARD_VIDEO" : "BANNER", loadListener);
        return true;
    }

    private void releaseContainer() {
        if (bannerContainer != null) {
            //remove container from parent
            ViewParent container = bannerContainer.getParent();
            if (container != null && container instanceof ViewGroup) {
                ((ViewGroup) container).removeView(bannerContainer);
            }
            //remove container children
            bannerContainer.release();
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
        // Runs even when no container exists, so destroyAd always drops the client.
        releaseLoader();
    }

    private void releaseLoader() {
        if (client != null) {
            client.release();
            client = null;
        }
        if (loadListener != null) {
            loadListener.release();
            loadListener = null;
        }
    }
}
