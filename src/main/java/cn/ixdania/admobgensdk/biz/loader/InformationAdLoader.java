/*
 * Loads a native information-feed ad by trying an ordered list of platforms until one controller
 * takes the request. loadAd checks WebView support, then requestWhenReady either requests
 * immediately or registers a listener until AdManager has configuration. requestAd sorts the
 * configured platforms and passes the list to tryPlatform. tryPlatform skips unusable platforms
 * through requestAds, and asynchronous failures resume through the adapter's onADFailed. Unlike
 * the other loaders, every pending listener is kept, so repeated loads before configuration each
 * get their own callback. All of them are removed in destroyControllers.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.InformationAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationAdLoader extends BaseAdHandler<ADMobGenInformation, IADMobGenInformationAdController> {

    /**
     * Each unloaded-config call adds a listener here instead of replacing one, so every pending
     * callback can be removed on teardown.
     */
    public List<AdManager.ConfigManagerListener> listeners = new ArrayList<>();

    /**
     * Every adapter created by tryPlatform, released and emptied in destroyControllers.
     */
    public List<InformationAdapter> loadedAds = new ArrayList<>();

    public InformationAdLoader(ADMobGenInformation ad) {
        super(ad);
    }

    /**
     * Each configured platform gets a controller when the factory returns one, and the rest are
     * left out of the map.
     */
    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms == null || platforms.length <= 0) {
            return;
        }
        for (String platform : platforms) {
            IADMobGenInformationAdController controller = (IADMobGenInformationAdController) ControllerFactory.newInstance(ControllerFactory.getInformationControllerName(platform));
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
            // Fails before registering any listener when WebView checking is on and no WebView is
            // available.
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
        if (AdManager.getInstance().isConfigLoaded()) {
            requestAd();
        } else {
            // Each listener calls requestAd on its own, so two loads started before configuration
            // arrives produce two separate walks.
            AdManager.ConfigManagerListener listener = new AdManager.ConfigManagerListener() {
                @Override
                public void onConfigLoaded() {
                    resumeRequest(InformationAdLoader.this);
                }
            };
            listeners.add(listener);
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static forwarder that lets the anonymous listener call the private requestAd.
     */
    public static void resumeRequest(InformationAdLoader loader) {
        loader.requestAd();
    }

    private void requestAd() {
        // The ad may have been released while the listener waited, so this is checked again.
        if (!isAdAvailable()) {
            handleFailure("所有", "广告对象已经被释放");
            return;
        }
        // 确定广告位信息
        loadAdList(getAdStrType());
        // loadAdList fills adList, and emptiness means no enabled slot exists for this type.
        if (adList.isEmpty()) {
            handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            return;
        }
        List<String> list = sortAdList();
        tryPlatform(0, true, list);
    }

    private void tryPlatform(final int index, final boolean flow, final List<String> list) {
        try {
            // Terminates once the position passes the end or the ad is released. For example, a
            // one-entry list ends at index 1.
            if (list == null || index >= list.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            String sdkName = list.get(index);
            IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(sdkName);
            if (config == null) {
                // The constant 1 stands in for whichAd, which this class's requestAds ignores.
                requestAds(sdkName, "配置信息为空", index + 1, true, 1, list);
                return;
            }
            // The slot id depends on both the ad index and the ad's information-or-native type, so
            // either one can leave it empty.
            String id = config.getNativeId(getAdIndex(), getAd().getInformationOrNativeType());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkName, "当前广告类型和序号对应的广告位为空", index + 1, true, 1, list);
                return;
            }
            IADMobGenInformationAdController controller = controllers.get(sdkName);
            if (controller == null) {
                requestAds(sdkName, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, 1, list);
                return;
            }
            // An asynchronous failure reports the platform and resumes at index + 1 with flow
            // false while entries remain. The last platform's failure goes to super with the
            // all-failed message.
            InformationAdapter adapter = new InformationAdapter(getAd(), config, platformHelper) {
                @Override
                public void onADFailed(String processMessage) {
                    reportFailure(sdkName, processMessage);
                    onPlatformSelected(sdkName);
                    // 当前平台失败，尝试列表中的下一个平台
                    if (index + 1 < list.size()) {
                        retryPlatform(InformationAdLoader.this, index + 1, false, list);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };

            // 设置广告的信息
            adapter.setPosId(getAdStrType());
            // Stored before the request so it is released on teardown regardless of outcome.
            loadedAds.add(adapter);
            // 记录每次请求
            reportRequest(sdkName);

            // A false return is a synchronous refusal, reported and skipped to the next platform.
            boolean ret = controller.loadAd(getAd(), config, adapter);
            if (!ret) {
                onPlatformSelected(sdkName);
                requestAds(sdkName, "获取第三方平台广告时出现异常", index + 1, true, 1, list);
                return;
            }
            // canLoadFlow runs only when flow is true, which excludes retries started from
            // onADFailed.
            if (flow) {
                canLoadFlow();
            }
            AdReporter.report(sdkName, getAdStrType(), "request", getAdIndex());
        } catch (Exception e) {
            // An exception abandons the remaining platforms and reports one generic failure.
            e.printStackTrace();
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    /**
     * Static forwarder from the adapter into the private tryPlatform.
     */
    public static void retryPlatform(InformationAdLoader loader, int index, boolean flow, List list) {
        loader.tryPlatform(index, flow, list);
    }

    @Override
    public void requestAds(String sdkName, String processMessage, int index, boolean isFlow, int whichAd, List<String> list) {
        // Reports the failure under this platform's name, then continues with the given position.
        // whichAd is not used.
        reportFailure(sdkName, processMessage);
        tryPlatform(index, isFlow, list);
    }

    @Override
    public void destroyControllers() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                AdManager.ConfigManagerListener listener = listeners.get(i);
                AdManager.getInstance().removeListener(listener);
            }
            listeners.clear();
            for (Map.Entry<String, IADMobGenInformationAdController> entry : controllers.entrySet()) {
                IADMobGenInformationAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            controllers.clear();
            for (int i = 0; i < loadedAds.size(); i++) {
                loadedAds.get(i).release();
            }
            loadedAds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAdByIndex(int adIndex) {}
}
