/*
 * Loads a full-screen video ad by walking an ordered list of platform names until one controller
 * accepts the request. loadAd checks WebView support, and requestWhenReady either proceeds or
 * waits on AdManager for configuration. requestAd then builds the sorted list and calls
 * tryPlatform from position 0. Platforms with no configuration, empty slot id or missing
 * controller are reported and skipped by recursion through requestAds. Asynchronous failures
 * arrive in the adapter's onADFailed, which resumes the walk only while no ad has been received.
 * Adapters accumulate in loadedAds and are released with the controllers in destroyControllers.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.fullscreenvod.ADMobGenFullScreenVod;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.FullScreenVodAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenFullScreenVodAdController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FullScreenVodAdLoader extends BaseAdHandler <ADMobGenFullScreenVod, IADMobGenFullScreenVodAdController> {

    /**
     * Only the most recent pending listener is held, and a second unloaded-config call replaces
     * it. Teardown removes it.
     */
    public AdManager.ConfigManagerListener listener;

    /**
     * All adapters created across attempts, kept for release in destroyControllers.
     */
    public List<FullScreenVodAdapter> loadedAds = new ArrayList<>();

    public FullScreenVodAdLoader(ADMobGenFullScreenVod ad) {
        super(ad);
    }

    /**
     * Unlike the draw loader, every configured platform is offered to the factory. Null results
     * are not stored.
     */
    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms == null || platforms.length <= 0) {
            return;
        }
        for (String platform : platforms) {
            IADMobGenFullScreenVodAdController controller = (IADMobGenFullScreenVodAdController) ControllerFactory.newInstance(ControllerFactory.getFullScreenVodControllerName(platform));
            if (controller != null) {
                controllers.put(platform, controller);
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
            // When WebView checking is on and no WebView exists, the load fails immediately.
            if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                handleFailure("所有", "该手机暂时不支持WebView");
                return;
            }

            // 检查广告信息是否已经获取
            requestWhenReady();
        } catch (Exception e) {
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    /**
     * 如果广告信息已经获取，就直接请求，
     * 否则，要等待广告信息获取成功后再继续。
     */
    private void requestWhenReady() {
        // With configuration loaded the request starts synchronously. Otherwise it waits for the
        // listener callback.
        if (AdManager.getInstance().isConfigLoaded()) {
            requestAd();
        } else {
            listener = new AdManager.ConfigManagerListener() {
                @Override
                public void onConfigLoaded() {
                    resumeRequest(FullScreenVodAdLoader.this);
                }
            };
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static entry point used by the anonymous listener to call the private requestAd.
     */
    public static void resumeRequest(FullScreenVodAdLoader loader) {
        loader.requestAd();
    }

    private void requestAd() {
        // Checked again because the ad may have been released while configuration was loading.
        if (!isAdAvailable()) {
            handleFailure("所有", "广告对象已经被释放");
            return;
        }
        // 确定广告位信息
        loadAdList(getAdStrType());
        // adList is populated by loadAdList, and an empty list means nothing is configured or
        // enabled for this ad type.
        if (adList.isEmpty()) {
            handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            return;
        }
        List<String> list = sortAdList();
        tryPlatform(0, true, list);
    }

    private void tryPlatform(final int index, final boolean flow, final List<String> list) {
        try {
            // Stops the walk once the position passes the last entry or the ad is gone. For
            // example, a three-entry list stops at index 3.
            if (list == null || index >= list.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            String sdkName = list.get(index);
            IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(sdkName);
            if (config == null) {
                // The fixed 1 is only a placeholder for whichAd, which requestAds ignores in this
                // class.
                requestAds(sdkName, "配置信息为空", index + 1, true, 1, list);
                return;
            }
            // The slot id comes from the configuration for the current ad index, and an empty id
            // skips the platform.
            String id = config.getFullScreenVideoId(getAdIndex());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkName, "当前广告类型和序号对应的广告位为空", index + 1, true, 1, list);
                return;
            }
            IADMobGenFullScreenVodAdController controller = controllers.get(sdkName);
            if (controller == null) {
                requestAds(sdkName, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, 1, list);
                return;
            }
            // The next platform is tried only when one remains and receiveReported is false. Once
            // an ad has been received, a later failure goes to super instead of starting another
            // request.
            FullScreenVodAdapter adapter = new FullScreenVodAdapter(getAd(), config, platformHelper) {
                @Override
                public void onADFailed(String processMessage) {
                    reportFailure(sdkName, processMessage);
                    onPlatformSelected(sdkName);
                    // 当前平台失败且尚未收到广告时，尝试列表中的下一个平台
                    if (index + 1 < list.size() && !receiveReported) {
                        retryPlatform(FullScreenVodAdLoader.this, index + 1, false, list);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };

            // 设置广告的信息
            adapter.setPosId(getAdStrType());
            // Tracked before the request so teardown releases it even if this platform fails.
            loadedAds.add(adapter);
            // 记录每次请求
            reportRequest(sdkName);

            // False means the platform refused synchronously, which is reported and skipped like
            // the cases above.
            boolean ret = controller.loadAd(getAd(), config, adapter);
            if (!ret) {
                onPlatformSelected(sdkName);
                requestAds(sdkName, "获取第三方平台广告时出现异常", index + 1, true, 1, list);
                return;
            }
            // Skips started by requestAds pass flow true, while retries from onADFailed pass false
            // and never call canLoadFlow.
            if (flow) {
                canLoadFlow();
            }
            AdReporter.report(sdkName, getAdStrType(), "request", getAdIndex());
        } catch (Exception e) {
            // An exception aborts the remaining platforms and produces a single generic failure.
            e.printStackTrace();
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    /**
     * Static forwarder from the adapter back into the private tryPlatform. The raw List is passed
     * through unchanged.
     */
    public static void retryPlatform(FullScreenVodAdLoader loader, int index, boolean flow, List list) {
        loader.tryPlatform(index, flow, list);
    }

    @Override
    public void requestAds(String sdkName, String processMessage, int index, boolean isFlow, int whichAd, List<String> list) {
        reportFailure(sdkName, processMessage);
        tryPlatform(index, isFlow, list);
    }

    @Override
    public void destroyControllers() {
        try {
            AdManager.getInstance().removeListener(listener);
            listener = null;
            for (Map.Entry<String, IADMobGenFullScreenVodAdController> entry : controllers.entrySet()) {
                IADMobGenFullScreenVodAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < loadedAds.size(); i++) {
                loadedAds.get(i).release();
            }
            loadedAds.clear();
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intentionally a no-op, since this ad type has no slot index to choose.
     */
    @Override
    public void loadAdByIndex(int adIndex) {}
}
