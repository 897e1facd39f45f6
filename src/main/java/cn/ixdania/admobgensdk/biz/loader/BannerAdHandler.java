/*
 * Loads a banner by trying each configured platform in turn. Start-up mirrors the aggregate reward
 * handler: ad and WebView checks, waiting for AdManager's config, then a frequency-ordered
 * platform list. For each attempt, loadPlatform clears the banner view, lets the platform's
 * controller build a container, and wraps callbacks in a BannerAdAdapter; an adapter failure
 * destroys the current controller's ad and moves to the next index. currentController tracks the
 * platform in use, so a failure or a close can destroy its ad. destroyControllers clears it,
 * unregisters the config listener and releases every controller and adapter.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.biz.adapter.BannerAdAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.factory.ControllerFactory;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BannerAd的实际处理器
 */
public class BannerAdHandler extends BaseAdHandler<ADMobGenBannerView, IADMobGenBannerAdController> {
    /**
     * Set only when the config was not loaded yet at loadAd time; unregistered on release so a
     * callback that arrives late starts nothing.
     */
    public AdManager.ConfigManagerListener sdkInitListener;
    /**
     * 存储所有平台的广告请求参数类
     */
    public List<BannerAdAdapter> bannerRequests = new ArrayList<>();
    /**
     * Controller of the platform being tried now. It is overwritten on each attempt, with null
     * when that platform has no controller.
     */
    public IADMobGenBannerAdController currentController;

    public BannerAdHandler(ADMobGenBannerView ad) {
        super(ad);
    }

    @Override
    public void loadAd() {
        if (isAdAvailable()) {
            try {
                // A missing WebView, when the SDK asks for one, fails the banner before any
                // platform is tried.
                if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                    handleFailure("\u6240\u6709", "\u8be5\u624b\u673a\u6682\u65f6\u4e0d\u652f\u6301WebView");
                    return;
                }
                waitSdkThenLoad();
            } catch (Exception e) {
                handleFailure("\u6240\u6709", "\u83b7\u53d6\u5e7f\u544a\u65f6\u53d1\u751f\u4e86\u672a\u77e5\u5f02\u5e38");
            }
        } else {
            handleFailure("\u6240\u6709", "\u5e7f\u544a\u5bf9\u8c61\u5df2\u7ecf\u88ab\u91ca\u653e");
        }
    }

    /**
     * 等待 SDK 初始化完成后再获取平台列表
     */
    private void waitSdkThenLoad() {
        // A deferred load runs from the listener; loadAdPlatforms checks again that the ad is
        // still live.
        if (AdManager.getInstance().isConfigLoaded()) {
            loadAdPlatforms();
        } else {
            sdkInitListener = new AdManager.ConfigManagerListener() {
                @Override
                public void onConfigLoaded() {
                    loadAdPlatforms();
                }
            };
            AdManager.getInstance().addListener(sdkInitListener);
        }
    }

    private void loadAdPlatforms() {
        if (isAdAvailable()) {
            loadAdList(getAdStrType());
            if (adList.isEmpty()) {
                handleFailure("\u6240\u6709",
                        "\u8be5\u5e7f\u544a\u7c7b\u578b\u8be5\u5e7f\u544a\u5e8f\u53f7\u4e0b\u6ca1\u6709\u914d\u7f6e\u5e7f\u544a\u4f4d\u6216\u5e7f\u544a\u4f4d\u6ca1\u6709\u5f00\u542f");
            } else {
                // An empty result from sortAdList makes loadPlatform fail at once, at index 0.
                loadPlatform(0, true, sortAdList());
            }
        } else {
            handleFailure("\u6240\u6709", "\u5e7f\u544a\u5bf9\u8c61\u5df2\u7ecf\u88ab\u91ca\u653e");
        }
    }

    @Override
    public void destroyControllers() {
        try {
            // Cleared first, so an adapter callback arriving after release finds no controller to
            // destroy again.
            currentController = null;
            AdManager.getInstance().removeListener(sdkInitListener);
            sdkInitListener = null;
            for (Map.Entry<String, IADMobGenBannerAdController> entry : controllers.entrySet()) {
                IADMobGenBannerAdController controller = entry.getValue();
                if (null != controller) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < bannerRequests.size(); i++) {
                bannerRequests.get(i).release();
            }
            bannerRequests.clear();
            //控制器容器清空
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (null != platforms && platforms.length > 0) {
            for (String enable : platforms) {
                // Every platform name is looked up here; a null from ControllerFactory leaves that
                // platform out of the map, so the chain later skips it.
                IADMobGenBannerAdController controller = (IADMobGenBannerAdController) ControllerFactory.newInstance(ControllerFactory.getBannerControllerName(enable));
                if (null != controller) {
                    controllers.put(enable, controller);
                }
            }
        }
    }

    @Override
    public void loadAdByIndex(int index) {
    }

    @Override
    public void requestAds(String platform, String msg, int index, boolean isInit, int requestType, List<String> adPlatformList) {
        reportFailure(platform, msg);
        loadPlatform(index, isInit, adPlatformList);
    }

    /**
     * 依次获取各个第三方平台的广告
     *
     * @param index          即将尝试加载的广告平台的序号
     * @param isInit         是否是第一次尝试加载
     * @param adPlatformList 即将尝试加载的广告平台的列表
     */
    private void loadPlatform(final int index, boolean isInit, final List<String> adPlatformList) {
        try {
            // Running past the end on a synchronous skip, or a destroyed ad, ends the chain with
            // the all-failed message.
            if (adPlatformList == null
                    || index >= adPlatformList.size()
                    || !isAdAvailable()//广告是否失效
            ) {
                handleFailure("\u6240\u6709",
                        "\u5c1d\u8bd5\u83b7\u53d6\u5404\u4e2a\u5e73\u53f0\u7684\u5e7f\u544a\u5747\u5931\u8d25\u4e86");
                return;
            }
            // Removes views left by an earlier attempt before the next platform builds its
            // container.
            getAd().removeAllViews();
            //配置信息加载成功，开始获取广告
            String adPlatform = adPlatformList.get(index);

            // For a list [A, B], a missing config or banner id for A logs it and retries with B at
            // index 1, with isInit still true.
            IADMobGenConfiguration adMobConfig = AdManager.getInstance().getConfiguration(adPlatform);
            if (null == adMobConfig) {// 配置信息无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u914d\u7f6e\u4fe1\u606f\u4e3a\u7a7a", index + 1, true, 1, adPlatformList);
                return;
            }
            //获取该广告对应的广告位id
            if (TextUtils.isEmpty(adMobConfig.getBannerId(getAdIndex()))) {  // 广告位id无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u5f53\u524d\u5e7f\u544a\u7c7b\u578b\u548c\u5e8f\u53f7\u5bf9\u5e94\u7684\u5e7f\u544a\u4f4d\u4e3a\u7a7a", index + 1, true, 1, adPlatformList);
                return;
            }
            // Assigned before the null check, so a platform with no controller leaves
            // currentController null for the next attempt to overwrite.
            currentController = controllers.get(adPlatform);
            if (null == currentController) {// 广告控制器无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u8be5\u5e73\u53f0\u7684\u63a7\u5236\u5668\u662f\u7a7a\u7684\uff0c\u8bf7\u68c0\u67e5\u76f8\u5e94\u5e73\u53f0SDK\u662f\u5426\u5bfc\u5165\u548c\u6df7\u6dc6\u662f\u5426\u6b63\u786e", index + 1, true, 1, adPlatformList);
                return;
            }
            //创建banner容器
            RelativeLayout adContainer = currentController.createBannerContainer(getAd());
            //上报请求
            reportRequest(adPlatform);

            //创建广告请求
            BannerAdAdapter bannerAdAdapter = new BannerAdAdapter(getAd(), adMobConfig, adContainer, platformHelper) {
                // 重写该方法，逐次请求下一个广告平台的接口
                @Override
                public void onADFailed(String msg) {
                    // The failed platform's ad is destroyed before the next attempt overwrites
                    // currentController.
                    destroyCurrentController();
                    reportFailure(sdkName, msg);
                    onPlatformSelected(sdkName);
                    if ((index + 1) < adPlatformList.size()) {
                        loadPlatform(index + 1, false, adPlatformList);
                    } else {
                        // After the last platform, the base adapter's own failure handling runs
                        // with the all-failed message, and no further platform is tried.
                        super.onADFailed("\u5c1d\u8bd5\u83b7\u53d6\u5404\u4e2a\u5e73\u53f0\u7684\u5e7f\u544a\u5747\u5931\u8d25\u4e86");
                    }
                }

                @Override
                public void onAdClose() {
                    // Closing destroys the platform's ad before the base adapter handles the
                    // close.
                    destroyCurrentController();
                    super.onAdClose();
                }
            };
            bannerAdAdapter.setPosId(getAdStrType());
            // Kept so destroyControllers can release it later.
            bannerRequests.add(bannerAdAdapter);
            //开始申请广告
            boolean requested = currentController.loadAd(getAd(), adMobConfig, bannerAdAdapter);
            //检测是否请求成功，如果不成功则需要请求下一个广告平台
            if (!requested) {
                onPlatformSelected(adPlatform);
                requestAds(adPlatform, "\u83b7\u53d6\u7b2c\u4e09\u65b9\u5e73\u53f0\u5e7f\u544a\u65f6\u51fa\u73b0\u5f02\u5e38", index + 1, true, 1, adPlatformList);
                return;
            }
            // 首次请求时
            if (isInit)
                canLoadBanner();
            //上报请求成功
            AdReporter.report(adPlatform, getAdStrType(), "request", getAdIndex());
        } catch (Exception e) {
            // An unexpected exception ends the chain with an overall failure instead of trying the
            // next platform.
            e.printStackTrace();
            handleFailure("\u6240\u6709", "\u83b7\u53d6\u5e7f\u544a\u65f6\u53d1\u751f\u4e86\u672a\u77e5\u5f02\u5e38");
        }
    }

    /**
     * Exceptions from the platform's destroyAd are printed and swallowed, so the failover or close
     * can continue.
     */
    private void destroyCurrentController() {
        try {
            if (null != currentController)
                currentController.destroyAd();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

}
