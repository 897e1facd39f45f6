/*
 * Loads a native ad by trying a sorted list of platform identifiers in order, limited to
 * "toutiao", "AdMob" and "MGADSDK". loadAd always passes adIndex 1, while loadAdByIndex clamps
 * adIndex to the range 1 to 3. loadAdByIndex also checks availability and WebView support, then
 * loads at once or waits for the AdManager configuration through a listener. loadAdList fills
 * adList from the "flow" position, and only when adList is empty, keeping entries whose pos id
 * names a supported platform. loadPlatform tries one index after another, skipping platforms with
 * no configuration, native id or controller, and carries the same adIndex through every fallback.
 * destroyControllers removes the listener, destroys controllers and clears adapters.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.NativeAdAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAdController;
import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 原生广告管理类
 */
public class NativeLoader extends BaseAdHandler<ADMobGenNative, IADMobGenNativeAdController> {

    /**
     * Holds one adapter per attempted platform; destroyControllers calls clearAds on each one
     * before emptying the list.
     */
    public List<NativeAdAdapter> loaders = new ArrayList<>();
    /**
     * Non-null only while a load waits for configuration.
     */
    public AdManager.ConfigManagerListener listener;

    public NativeLoader(ADMobGenNative ad) {
        super(ad);
    }

    @Override
    public void initControllers() {
        // Only platforms accepted by isNativePlatform get a controller. A null from the factory
        // leaves that platform without one, so loadPlatform later skips it.
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (int i = 0; i < platforms.length; i++) {
                String sdkType = platforms[i];
                if (isNativePlatform(sdkType)) {
                    IADMobGenNativeAdController controller = (IADMobGenNativeAdController) ControllerFactory.newInstance(ControllerFactory.getNativeControllerName(sdkType));
                    if (controller != null) {
                        controllers.put(sdkType, controller);
                    }
                }
            }
        }
    }

    private boolean isNativePlatform(String platform) {
        return "toutiao".equals(platform) || "AdMob".equals(platform) || "MGADSDK".equals(platform);
    }

    @Override
    public void loadAd() {
        // Always starts with adIndex 1.
        loadAdByIndex(1);
    }

    @Override
    public void destroyControllers() {
        try {
            AdManager.getInstance().removeListener(listener);
            listener = null;
            for (Map.Entry<String, IADMobGenNativeAdController> entry : controllers.entrySet()) {
                IADMobGenNativeAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < loaders.size(); i++) {
                loaders.get(i).clearAds();
            }
            loaders.clear();
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that lets the anonymous adapter reach the private loadPlatform.
     */
    public static void loadAt(NativeLoader NativeLoader, int index, int adIndex, boolean isFirst, List ids) {
        NativeLoader.loadPlatform(index, adIndex, isFirst, ids);
    }

    @Override
    public void loadAdByIndex(int adIndex) {
        if (isAdAvailable()) {
            try {
                if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                    handleFailure("所有", "该手机暂时不支持WebView");
                    return;
                }
                // Clamps adIndex to the range 1 to 3: 0 or -2 becomes 1, 5 becomes 3, and 2 stays
                // 2.
                if (adIndex <= 0) {
                    adIndex = 1;
                } else if (adIndex > 3) {
                    adIndex = 3;
                }
                waitAndLoad(adIndex);
            } catch (Exception e) {
                handleFailure("所有", "获取广告时发生了未知异常");
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    private void waitAndLoad(final int adIndex) {
        // The listener captures the clamped adIndex, so a deferred load uses the same value.
        if (AdManager.getInstance().isConfigLoaded()) {
            loadAds(adIndex);
        } else {
            listener = new AdManager.ConfigManagerListener() {

                @Override
                public void onConfigLoaded() {
                    onReadyLoad(NativeLoader.this, adIndex);
                }
            };
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static bridge that lets the anonymous listener call the private loadAds with the captured
     * adIndex.
     */
    public static void onReadyLoad(NativeLoader splashLoader, int adIndex) {
        splashLoader.loadAds(adIndex);
    }

    private void loadAds(int adIndex) {
        if (isAdAvailable()) {
            // Uses the fixed position "flow" rather than getAdStrType, unlike the other two
            // loaders.
            loadAdList("flow");
            if (!adList.isEmpty()) {
                loadPlatform(0, adIndex, true, sortAdList());
            } else {
                handleFailure("所有", "该广告类型该广告序号下没有配置广告位或广告位没有开启");
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    @Override
    public void requestAds(String platform, String errorMsg, int index, boolean isFirst, int adIndex, List<String> ids) {
        reportFailure(platform, errorMsg);
        loadPlatform(index, adIndex, isFirst, ids);
    }

    @Override
    public void loadAdList(String positionId) {
        // Runs only when adList is empty, so a second load reuses the entries gathered the first
        // time.
        if (adList.isEmpty()) {
            List<AdEntry> list = AdManager.getInstance().getExtraManager().getAdEntries(isRewardAd, positionId, getAdIndex(), distinguishRewardAd);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AdEntry entry = list.get(i);
                    // Keeps an entry only when its pos id equals one of the supported platform
                    // names.
                    if (adList != null && isNativePlatform(entry.getPosId())) {
                        adList.add(entry);
                    }
                }
            }
        }
    }

    private void loadPlatform(final int index, final int adIndex, boolean isFirst, final List<String> ids) {
        try {
            // Ends the chain with an overall failure once the index runs past ids or the ad has
            // been released.
            if (ids == null || index >= ids.size() || !isAdAvailable()) {
                handleFailure("所有", "尝试获取各个平台的广告均失败了");
                return;
            }
            final String sdkType = ids.get(index);
            final IADMobGenConfiguration config = AdManager.getInstance().getConfiguration(sdkType);
            if (config == null) {
                requestAds(sdkType, "配置信息为空", index + 1, true, adIndex, ids);
                return;
            }
            // The native id depends on both the ad index and the ad's information-or-native type;
            // an empty id skips this platform.
            String id = config.getNativeId(getAdIndex(), getAd().getInformationOrNativeType());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkType, "当前广告类型和序号对应的广告位为空", index + 1, true, adIndex, ids);
                return;
            }
            final IADMobGenNativeAdController controller = controllers.get(sdkType);
            if (controller == null) {
                requestAds(sdkType, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, adIndex, ids);
                return;
            }
            // Adapter handed to the controller. On an asynchronous failure it reports the failure,
            // marks the platform and tries index + 1 with isFirst false; after the last index it
            // sends one final failure instead.
            NativeAdAdapter loader = new NativeAdAdapter(getAd(), config, platformHelper) {

                @Override
                public void onADFailed(String msg) {
                    NativeLoader.this.reportFailure(sdkName, msg);
                    NativeLoader.this.onPlatformSelected(sdkName);
                    if (index + 1 < ids.size()) {
                        loadAt(NativeLoader.this, index + 1, adIndex, false, ids);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };
            loader.setPlacementId(getAdStrType());
            loaders.add(loader);
            reportRequest(sdkType);
            // A false result is a synchronous rejection: the platform is marked and the next index
            // is tried with isFirst true. canLoadFlow runs only for a successful request that
            // started with isFirst true.
            boolean result = controller.loadAd(adIndex, getAd(), config, loader);
            if (result) {
                if (isFirst) {
                    canLoadFlow();
                }
                AdReporter.report(sdkType, getAdStrType(), "request", getAdIndex());
            } else {
                onPlatformSelected(sdkType);
                requestAds(sdkType, "获取第三方平台广告时出现异常", index + 1, true, adIndex, ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception stops the chain with one overall failure.
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }
}
