/*
 * Loads a rewarded video ad by trying the configured platforms one at a time in priority order,
 * moving to the next platform on any failure. loadAd checks the ad object and WebView support.
 * loadWhenReady then starts loading at once, or waits on an AdManager listener until configuration
 * is loaded. loadAds builds and sorts the ad list and calls tryPlatform from index 0. Each skipped
 * platform goes through requestAds, which reports the failure and advances the index. Each
 * accepted request registers an adapter whose failure callback continues the chain.
 * destroyControllers tears down the listener, the controllers and every pending adapter.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.RewardVodAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardVodLoader
        extends BaseAdHandler<ADMobGenRewardVod, IADMobGenRewardVodAdController> {
    /**
     * Holds every adapter handed to a controller so destroyControllers can release them all;
     * nothing but that teardown removes entries.
     */
    public List<RewardVodAdapter> pendingRequests = new ArrayList<>();
    /**
     * Set only while waiting for configuration; destroyControllers unregisters it so a late config
     * load cannot start loading after teardown.
     */
    public AdManager.ConfigManagerListener readyListener;

    public RewardVodLoader(ADMobGenRewardVod ad) {
        super(ad);
    }

    @Override
    public void initControllers() {
        // Builds one controller per platform name by class name through ControllerFactory.
        // Platforms whose controller cannot be created stay out of the map, so tryPlatform later
        // gets null for them and skips to the next.
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (String platform : platforms) {
                IADMobGenRewardVodAdController controller = (IADMobGenRewardVodAdController) ControllerFactory.newInstance(ControllerFactory.getRewardVodControllerName(platform));
                if (controller != null) {
                    controllers.put(platform, controller);
                }
            }
        }
    }

    @Override
    public void loadAd() {
        if (!isAdAvailable()) {
            handleFailure("所有", "广告对象已经被释放");
            return;
        }
        try {
            // When the SDK asks for a WebView check and TimersManager has none, loading stops
            // before any platform is tried.
            if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                handleFailure("所有", "该手机暂时不支持WebView");
                return;
            }
            loadWhenReady();
        } catch (Exception e3) {
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    @Override
    public void destroyControllers() {
        try {
            // The listener is removed first so a configuration load arriving during teardown
            // cannot restart loading.
            AdManager.getInstance().removeListener(readyListener);
            readyListener = null;
            for (Map.Entry<String, IADMobGenRewardVodAdController> entry : controllers.entrySet()) {
                IADMobGenRewardVodAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < pendingRequests.size(); i++) {
                pendingRequests.get(i).releaseAd();
            }
            pendingRequests.clear();
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAdByIndex(int adIndex) {
    }

    private void loadWhenReady() {
        // If configuration is already present, loading runs synchronously in this call; otherwise
        // loadAds runs later from onConfigLoaded.
        if (AdManager.getInstance().isConfigLoaded()) {
            loadAds();
        } else {
            readyListener = new AdManager.ConfigManagerListener() {
                @Override
                public void onConfigLoaded() {
                    loadAds();
                }
            };
            AdManager.getInstance().addListener(readyListener);
        }
    }

    private void loadAds() {
        // Availability is checked again because this may run from the config callback after the ad
        // object was released.
        if (isAdAvailable()) {
            loadAdList(getAdStrType());
            if (adList.isEmpty()) {
                handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            } else {
                // Starts at the first entry of the sorted priority list, with isFirstMain true.
                tryPlatform(0, true, sortAdList());
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    @Override
    public void requestAds(String platform, String desc, int nextIndex, boolean isFirstMain, int sortType, List<String> priorities) {
        // Only nextIndex, isFirstMain and priorities drive the retry; sortType is not read here.
        reportFailure(platform, desc);
        tryPlatform(nextIndex, isFirstMain, priorities);
    }

    private void tryPlatform(final int currentIndex, final boolean isFirstMain,
                             final List<String> priorities) {
        try {
            // Ends the chain when the list is missing, every index has been tried, or the ad was
            // released. For example, with three platforms, index 3 reports the overall failure.
            if (priorities == null || currentIndex >= priorities.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            String platform = priorities.get(currentIndex);
            IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(platform);
            if (config == null) {
                requestAds(platform, "配置信息为空", currentIndex + 1, true, 1, priorities);
                return;
            }
            String adId = config.getRewardVodId(getAdIndex());
            if (TextUtils.isEmpty(adId)) {
                requestAds(platform, "当前广告类型和序号对应的广告位为空", currentIndex + 1, true, 1, priorities);
                return;
            }
            IADMobGenRewardVodAdController controller = controllers.get(platform);
            if (controller == null) {
                requestAds(platform, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", currentIndex + 1, true, 1, priorities);
            } else {
                // The adapter captures currentIndex and priorities so its failure callback can
                // resume the chain at the following platform.
                RewardVodAdapter callbackAdapter = new RewardVodAdapter(getAd(), config, platformHelper) {
                    @Override
                    public void onADFailed(String error) {
                        reportFailure(sdkName, error);
                        onPlatformSelected(sdkName);
                        // Fall through to the next platform unless the list is exhausted
                        if (currentIndex + 1 >= priorities.size() || rewardReceived) {
                            super.onADFailed("尝试获取各个平台的广告均失败了");
                        } else {
                            tryPlatform(currentIndex + 1, false, priorities);
                        }
                    }
                };
                callbackAdapter.setPlacementId(getAdStrType());
                // Added before loadAd so teardown releases it whether or not the controller
                // accepts the request.
                pendingRequests.add(callbackAdapter);
                reportRequest(platform);
                if (controller.loadAd(getAd(), config, callbackAdapter)) {
                    // canLoadFlow runs only for attempts started from loadAds or requestAds, not
                    // for retries made by an adapter's failure callback.
                    if (isFirstMain) {
                        canLoadFlow();
                    }
                    AdReporter.report(platform, getAdStrType(), "request", getAdIndex());
                } else {
                    // A rejected request is handled like a failed one: the platform is marked and
                    // the next index is tried.
                    onPlatformSelected(platform);
                    requestAds(platform, "获取第三方平台广告时出现异常", currentIndex + 1, true, 1, priorities);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }
}
