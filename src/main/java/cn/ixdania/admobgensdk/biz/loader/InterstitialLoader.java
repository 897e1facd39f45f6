/*
 * Loads an interstitial ad by walking a sorted list of platform identifiers, trying each in turn
 * until a platform's controller accepts the request and its adapter does not report failure.
 * loadAd checks that the ad object is still available and that a WebView exists when the SDK
 * requires one. It then either loads at once or registers a listener that waits for the shared
 * AdManager configuration. loadPlatform does the main work: it skips platforms with no
 * configuration, placement id or controller, and each skip or adapter failure moves to the next
 * index through requestAds or loadAt. destroyControllers undoes the setup by removing the
 * listener, destroying controllers and releasing adapters.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.interstitial.ADMobGenInterstitial;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.InterstitialAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInterstitialAdController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告管理类
 */
public class InterstitialLoader extends BaseAdHandler<ADMobGenInterstitial, IADMobGenInterstitialAdController> {

    /**
     * Holds one adapter per attempted platform, created by loadPlatform and kept so
     * destroyControllers can release each one.
     */
    public List<InterstitialAdapter> loaders = new ArrayList<>();
    /**
     * Set only while a load waits for configuration; destroyControllers removes it and sets it to
     * null.
     */
    public AdManager.ConfigManagerListener listener;

    public InterstitialLoader(ADMobGenInterstitial ad) {
        super(ad);
    }

    @Override
    public void initControllers() {
        // Builds one controller per platform reported by the SDK, keyed by platform name. It skips
        // "baidu" and any platform for which the factory returns null, so loadPlatform later finds
        // no controller for them.
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (int i = 0; i < platforms.length; i++) {
                String platform = platforms[i];
                if (!isBaiduPlatform(platform)) {
                    IADMobGenInterstitialAdController controller = (IADMobGenInterstitialAdController) ControllerFactory.newInstance(ControllerFactory.getInterstitialControllerName(platform));
                    if (controller != null) {
                        controllers.put(platform, controller);
                    }
                }
            }
        }
    }

    private boolean isBaiduPlatform(String platform) {
        return "baidu".equals(platform);
    }

    @Override
    public void loadAd() {
        if (isAdAvailable()) {
            try {
                // When the SDK asks for a WebView check and none is held, the load fails for all
                // platforms before any platform is tried.
                if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                    handleFailure("所有", "该手机暂时不支持WebView");
                    return;
                }
                waitAndLoad();
            } catch (Exception e) {
                handleFailure("所有", "获取广告时发生了未知异常");
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    private void waitAndLoad() {
        // If configuration is already loaded, the load starts synchronously; otherwise
        // onConfigLoaded runs loadAds later through onSdkReady.
        if (AdManager.getInstance().isConfigLoaded()) {
            loadAds();
        } else {
            listener = new AdManager.ConfigManagerListener() {

                @Override
                public void onConfigLoaded() {
                    onSdkReady(InterstitialLoader.this);
                }
            };
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static bridge that lets the anonymous listener reach the private loadAds.
     */
    public static void onSdkReady(InterstitialLoader InterstitialLoader) {
        InterstitialLoader.loadAds();
    }

    private void loadAds() {
        // Availability is checked again because a deferred load may run after the ad was released.
        if (isAdAvailable()) {
            loadAdList(getAdStrType());
            if (!adList.isEmpty()) {
                // Starts at index 0 with isFirst true, using the order returned by sortAdList.
                loadPlatform(0, true, sortAdList());
            } else {
                handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    @Override
    public void destroyControllers() {
        try {
            AdManager.getInstance().removeListener(listener);
            listener = null;
            for (Map.Entry<String, IADMobGenInterstitialAdController> entry : controllers.entrySet()) {
                IADMobGenInterstitialAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < loaders.size(); i++) {
                loaders.get(i).release();
            }
            loaders.clear();
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that lets the adapter's failure callback reach the private loadPlatform.
     */
    public static void loadAt(InterstitialLoader InterstitialLoader, int index, boolean isFirst, List ids) {
        InterstitialLoader.loadPlatform(index, isFirst, ids);
    }

    @Override
    public void loadAdByIndex(int index) {
        // interstitial ads do not load by index
    }

    @Override
    public void requestAds(String platform, String errorMsg, int index, boolean isFirst, int adIndex, List<String> ids) {
        // Records the failure for the skipped platform, then continues at the index the caller
        // passes; every caller in this file passes index + 1.
        reportFailure(platform, errorMsg);
        loadPlatform(index, isFirst, ids);
    }

    private void loadPlatform(final int index, boolean isFirst, final List<String> ids) {
        try {
            // Ends the chain once the index passes the end of ids. Example: with ids [a, b], a has
            // no configuration, so requestAds moves to index 1; if b's controller returns false,
            // requestAds moves to index 2, which equals the size and ends in an overall failure.
            if (ids == null || index >= ids.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            final String sdkType = ids.get(index);
            final IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(sdkType);
            if (config == null) {
                requestAds(sdkType, "配置信息为空", index + 1, true, 1, ids);
                return;
            }
            // The placement id is looked up by ad index only to confirm one is configured; an
            // empty id skips this platform.
            String id = config.getInterstitialId(getAdIndex());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkType, "当前广告类型和序号对应的广告位为空", index + 1, true, 1, ids);
                return;
            }
            final IADMobGenInterstitialAdController controller = controllers.get(sdkType);
            if (controller == null) {
                requestAds(sdkType, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, 1, ids);
                return;
            }
            // Adapter handed to the controller. On an asynchronous failure it reports the failure
            // and moves to the next index, unless receiveReported is set or this was the last
            // index; in those cases it passes one final failure to the base adapter.
            InterstitialAdapter loader = new InterstitialAdapter(getAd(), config, platformHelper) {

                @Override
                public void onADFailed(String msg) {
                    InterstitialLoader.this.reportFailure(sdkName, msg);
                    InterstitialLoader.this.onPlatformSelected(sdkName);
                    if (index + 1 < ids.size() && !receiveReported) {
                        // Fallbacks started from the callback pass isFirst false, so they never
                        // trigger canLoadFlow.
                        loadAt(InterstitialLoader.this, index + 1, false, ids);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };
            loader.setPosId(getAdStrType());
            loaders.add(loader);
            reportRequest(sdkType);
            // A false result means the platform rejected the request synchronously. It is handled
            // like a skip, and the next index is tried with isFirst true.
            boolean result = controller.loadAd(getAd(), config, loader);
            if (result) {
                if (isFirst) {
                    canLoadFlow();
                }
                AdReporter.report(sdkType, getAdStrType(), "request", getAdIndex());
            } else {
                onPlatformSelected(sdkType);
                requestAds(sdkType, "获取第三方平台广告时出现异常", index + 1, true, 1, ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the whole chain with one overall failure instead of trying later
            // platforms.
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }
}
