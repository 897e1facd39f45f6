/*
 * Loads a unified native ad by trying a sorted list of platform identifiers in order, limited to
 * the six platform names accepted by isUnifiedPlatform. loadAd starts with adIndex 1, while
 * loadAdByIndex clamps adIndex to the range 1 to 3. loadAdByIndex also checks availability and
 * WebView support, then loads at once or waits for AdManager configuration through a listener.
 * loadAdList gathers entries for the ad's type, and only when adList is empty. loadPlatform tries
 * each index, skipping platforms with no configuration, unified id or controller, and passes
 * adapter failures on to the next index. onRelease resumes the "gdt" controller after the base
 * release, and destroyControllers removes the listener, destroys controllers and clears adapters.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNativeUnified;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.NativeUnifiedAdAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeUnifiedAdController;
import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 原生广告管理类
 */
public class NativeUnifiedLoader extends BaseAdHandler<ADMobGenNativeUnified, IADMobGenNativeUnifiedAdController> {

    /**
     * Holds one adapter per attempted platform; destroyControllers calls clearAds on each one and
     * then empties the list.
     */
    public List<NativeUnifiedAdAdapter> loaders = new ArrayList<>();
    /**
     * Non-null only while a load waits for configuration.
     */
    public AdManager.ConfigManagerListener listener;

    public NativeUnifiedLoader(ADMobGenNativeUnified ad) {
        super(ad);
    }

    @Override
    public void initControllers() {
        // Controllers are created only for names accepted by isUnifiedPlatform. A null from the
        // factory leaves the platform out, so loadPlatform later skips it as having no controller.
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (int i = 0; i < platforms.length; i++) {
                String sdkType = platforms[i];
                if (isUnifiedPlatform(sdkType)) {
                    IADMobGenNativeUnifiedAdController controller = (IADMobGenNativeUnifiedAdController) ControllerFactory.newInstance(ControllerFactory.getNativeUnifiedControllerName(sdkType));
                    if (controller != null) {
                        controllers.put(sdkType, controller);
                    }
                }
            }
        }
    }

    private boolean isUnifiedPlatform(String platform) {
        return "gdt".equals(platform) || "MGADSDK".equals(platform) || "mobvsita".equals(platform)
                || "baidu".equals(platform) || "AdMob".equals(platform) || "ksadsdk".equals(platform);
    }

    @Override
    public void loadAd() {
        loadAdByIndex(1);
    }

    @Override
    public void onRelease() {
        // The base release runs first. Then only the "gdt" controller, if present, is resumed, and
        // any exception from it is printed rather than thrown.
        super.onRelease();
        try {
            if (controllers != null) {
                IADMobGenNativeUnifiedAdController controller = controllers.get("gdt");
                if (controller != null) {
                    controller.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyControllers() {
        try {
            // The listener reference is dropped before controllers are destroyed, and the whole
            // teardown is wrapped so that an exception is only printed.
            AdManager.getInstance().removeListener(listener);
            listener = null;
            for (Map.Entry<String, IADMobGenNativeUnifiedAdController> entry : controllers.entrySet()) {
                IADMobGenNativeUnifiedAdController controller = entry.getValue();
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
     * Static bridge that lets the adapter's failure callback reach the private loadPlatform.
     */
    public static void loadAt(NativeUnifiedLoader NativeUnifiedLoader, int index, int adIndex, boolean isFirst, List ids) {
        NativeUnifiedLoader.loadPlatform(index, adIndex, isFirst, ids);
    }

    @Override
    public void loadAdByIndex(int adIndex) {
        if (isAdAvailable()) {
            try {
                if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                    handleFailure("所有", "该手机暂时不支持WebView");
                    return;
                }
                // Clamps adIndex to the range 1 to 3: for example, 0 becomes 1, 7 becomes 3, and 2
                // is kept.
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
        // Loads synchronously when configuration is ready; otherwise the listener captures adIndex
        // and calls loadAds through onReadyLoad once configuration arrives.
        if (AdManager.getInstance().isConfigLoaded()) {
            loadAds(adIndex);
        } else {
            listener = new AdManager.ConfigManagerListener() {

                @Override
                public void onConfigLoaded() {
                    onReadyLoad(NativeUnifiedLoader.this, adIndex);
                }
            };
            AdManager.getInstance().addListener(listener);
        }
    }

    /**
     * Static bridge that lets the anonymous listener call the private loadAds with the captured
     * adIndex.
     */
    public static void onReadyLoad(NativeUnifiedLoader splashLoader, int adIndex) {
        splashLoader.loadAds(adIndex);
    }

    private void loadAds(int adIndex) {
        // Checked again because a deferred call can arrive after the ad was released.
        if (isAdAvailable()) {
            loadAdList(getAdStrType());
            if (!adList.isEmpty()) {
                // Starts at index 0 with isFirst true, using the order returned by sortAdList.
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
        // Reports the skipped platform's failure, then continues at the index the caller passes;
        // every caller in this file passes index + 1.
        reportFailure(platform, errorMsg);
        loadPlatform(index, adIndex, isFirst, ids);
    }

    @Override
    public void loadAdList(String positionId) {
        // Fills adList only when it is empty, so repeated loads reuse the first result. Null
        // entries and entries whose pos id is not a supported platform name are dropped.
        if (adList.isEmpty()) {
            List<AdEntry> list = AdManager.getInstance().getExtraManager().getAdEntries(isRewardAd, positionId, getAdIndex(), distinguishRewardAd);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AdEntry entry = list.get(i);
                    if (entry != null && isUnifiedPlatform(entry.getPosId())) {
                        adList.add(entry);
                    }
                }
            }
        }
    }

    private void loadPlatform(final int index, final int adIndex, boolean isFirst, final List<String> ids) {
        try {
            // Example: with ids [gdt, baidu], gdt has an empty unified id, so requestAds moves to
            // index 1. If baidu's adapter later fails, index + 1 equals the size, and the callback
            // sends one final failure instead of calling loadAt.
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
            // Only the ad index selects the unified id; an empty one skips this platform.
            String id = config.getNativeUnifiedId(getAdIndex());
            if (TextUtils.isEmpty(id)) {
                requestAds(sdkType, "当前广告类型和序号对应的广告位为空", index + 1, true, adIndex, ids);
                return;
            }
            IADMobGenNativeUnifiedAdController controller = controllers.get(sdkType);
            if (controller == null) {
                requestAds(sdkType, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", index + 1, true, adIndex, ids);
                return;
            }
            // Adapter handed to the controller. Its failure callback reports and marks the
            // platform, then tries the next index with isFirst false.
            NativeUnifiedAdAdapter loader = new NativeUnifiedAdAdapter(getAd(), config, platformHelper) {

                @Override
                public void onADFailed(String msg) {
                    NativeUnifiedLoader.this.reportFailure(sdkName, msg);
                    NativeUnifiedLoader.this.onPlatformSelected(sdkName);
                    if (index + 1 < ids.size()) {
                        loadAt(NativeUnifiedLoader.this, index + 1, adIndex, false, ids);
                    } else {
                        super.onADFailed("尝试获取各个平台的广告均失败了");
                    }
                }
            };
            loader.setPlacementId(getAdStrType());
            loaders.add(loader);
            reportRequest(sdkType);
            // On success, canLoadFlow runs only for requests started with isFirst true, and a
            // request report is sent. A false result marks the platform and tries the next index.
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
            // Any exception ends the whole chain with one overall failure rather than moving on to
            // later platforms.
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }
}
