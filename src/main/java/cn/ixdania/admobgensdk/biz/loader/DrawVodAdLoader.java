/*
 * Loads a draw-style video ad by trying an ordered list of platform names one at a time until a
 * controller takes the request. loadAdByIndex clamps the slot index. requestWhenReady then either
 * proceeds at once or waits on AdManager for configuration. requestAd builds the ordered list with
 * sortAdList and starts tryPlatform at position 0. tryPlatform skips a platform that lacks a
 * configuration, a slot id or a controller by reporting it and moving to the next position. A
 * later asynchronous failure comes back through the adapter's onADFailed and continues the same
 * walk. Adapters collect in loadedAds until destroyControllers releases them with the controllers.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.drawvod.ADMobGenDrawVod;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.DrawVodAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenDrawVodController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawVodAdLoader extends BaseAdHandler<ADMobGenDrawVod, IADMobGenDrawVodController> {

    /**
     * Holds only the latest pending listener, because each call made while configuration is
     * unloaded overwrites it. destroyControllers removes it and sets it to null.
     */
    public AdManager.ConfigManagerListener listener;

    /**
     * Every adapter built in any attempt, including ones whose platform failed, so teardown can
     * release all of them.
     */
    public List<DrawVodAdapter> loadedAds = new ArrayList<>();

    public DrawVodAdLoader(ADMobGenDrawVod ad) {
        super(ad);
    }

    /**
     * Only "toutiao" and "ksadsdk" get a controller. Any other platform is left out of the map, so
     * tryPlatform reports it as having no controller and moves on.
     */
    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms == null || platforms.length <= 0) {
            return;
        }
        for (String platform : platforms) {
            if (!"toutiao".equals(platform) && !"ksadsdk".equals(platform)) continue;
            // A null result from the factory leaves that platform out of the map instead of
            // failing the load.
            IADMobGenDrawVodController controller = (IADMobGenDrawVodController) ControllerFactory.newInstance(ControllerFactory.getDrawVodControllerName(platform));
            if (controller != null) {
                controllers.put(platform, controller);
            }
        }
    }

    @Override
    public void loadAd() {
        // With no index given, the first slot is used.
        loadAdByIndex(1);
    }

    @Override
    public void loadAdByIndex(int adIndex) {
        if (!isAdAvailable()) {
            handleFailure("所有", "广告对象已经被释放");
            return;
        }
        try {
            // When WebView checking is enabled and no WebView exists, the load fails before any
            // wait on configuration starts.
            if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                handleFailure("所有", "该手机暂时不支持WebView");
                return;
            }
            // Clamped to 1..3, for example 0 or -5 becomes 1, 7 becomes 3, and 2 stays 2.
            int index = adIndex;

            // 广告序号限制在 1 到 3 之间
            if (adIndex <= 0) {
                index = 1;
            } else if (adIndex > 3) {
                index = 3;
            }

            // 检查广告信息是否已经获取
            requestWhenReady(index);
        } catch (Exception e) {
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    /**
     * 如果广告信息已经获取，就直接请求，
     * 否则，要等待广告信息获取成功后再继续。
     *
     * @param adIndex 广告序号
     */
    private void requestWhenReady(int adIndex) {
        if (AdManager.getInstance().isConfigLoaded()) {
            requestAd(adIndex);
        } else {
            // The anonymous listener captures the clamped adIndex, so the same index is used once
            // configuration arrives.
            listener = new AdManager.ConfigManagerListener() {
                @Override
                public void onConfigLoaded() {
                    resumeRequest(DrawVodAdLoader.this, adIndex);
                }
            };
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static forwarder that lets the listener reach the private requestAd.
     */
    public static void resumeRequest(DrawVodAdLoader loader, int adIndex) {
        loader.requestAd(adIndex);
    }

    private void requestAd(int adIndex) {
        // The ad can be released while waiting for configuration, so availability is checked again
        // here.
        if (!isAdAvailable()) {
            handleFailure("所有", "广告对象已经被释放");
            return;
        }
        // 确定广告位信息
        loadAdList(getAdStrType());
        // loadAdList fills adList, and an empty list means no enabled slot for this ad type.
        if (adList.isEmpty()) {
            handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            return;
        }
        List<String> list = sortAdList();
        tryPlatform(0, adIndex, true, list);
    }

    private void tryPlatform(final int index, final int adIndex, final boolean flow, final List<String> list) {
        try {
            // Ends the walk when the position runs past the list or the ad was released. For
            // example, a two-entry list fails here at index 2.
            if (list == null || index >= list.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            String sdkName = list.get(index);
            IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(sdkName);
            if (config == null) {
                // requestAds reports this platform and recurses with index + 1. Flow stays true
                // because no request has gone out.
                requestAds(sdkName, "配置信息为空", index + 1, true, adIndex, list);
                return;
            }
            String id = config.getDrawVodId(getAdIndex());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkName, "当前广告类型和序号对应的广告位为空", index + 1, true, adIndex, list);
                return;
            }
            IADMobGenDrawVodController controller = controllers.get(sdkName);
            if (controller == null) {
                requestAds(sdkName, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, adIndex, list);
                return;
            }
            // On an asynchronous failure the adapter reports the platform and resumes at index + 1
            // with flow false. Only the last platform's failure reaches super. With list [a, b], a
            // failing tries b, and b failing calls super with the all-failed message.
            DrawVodAdapter adapter = new DrawVodAdapter(getAd(), config, platformHelper) {

                @Override
                public void onADFailed(String processMessage) {
                    reportFailure(sdkName, processMessage);
                    onPlatformSelected(sdkName);
                    // 当前平台失败，尝试列表中的下一个平台
                    if (index + 1 < list.size()) {
                        retryPlatform(DrawVodAdLoader.this, index + 1, adIndex, false, list);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };

            // 设置广告的信息
            adapter.setPosId(getAdStrType());
            // Added before the request, so the adapter is released on teardown whether or not the
            // platform succeeds.
            loadedAds.add(adapter);
            // 记录每次请求
            reportRequest(sdkName);
            // A false return is a synchronous failure and is skipped to the next platform like a
            // missing configuration.
            boolean ret = controller.loadAd(adIndex, getAd(), config, adapter);
            if (!ret) {
                onPlatformSelected(sdkName);
                requestAds(sdkName, "获取第三方平台广告时出现异常", index + 1, true, adIndex, list);
                return;
            }
            // Retries from onADFailed pass flow false and skip this call, but skips through
            // requestAds always pass true.
            if (flow) {
                canLoadFlow();
            }
            AdReporter.report(sdkName, getAdStrType(), "request", getAdIndex());
        } catch (Exception e) {
            // Any exception ends the whole walk with one failure, and no further platform is
            // tried.
            e.printStackTrace();
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    public static void retryPlatform(DrawVodAdLoader loader, int index, int adIndex, boolean flow, List list) {
        loader.tryPlatform(index, adIndex, flow, list);
    }

    @Override
    public void requestAds(String sdkName, String processMessage, int index, boolean isFlow, int whichAd, List<String> list) {
        reportFailure(sdkName, processMessage);
        tryPlatform(index, whichAd, isFlow, list);
    }

    @Override
    public void destroyControllers() {
        try {
            AdManager.getInstance().removeListener(listener);
            listener = null;
            for (Map.Entry<String, IADMobGenDrawVodController> entry : controllers.entrySet()) {
                IADMobGenDrawVodController controller = entry.getValue();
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
}
