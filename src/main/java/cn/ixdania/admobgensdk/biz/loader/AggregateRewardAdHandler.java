/*
 * Loads an aggregate reward ad by trying the configured ad platforms one at a time, with a plain
 * reward video ad as fallback. loadAd checks that the ad is live and that a WebView is available,
 * then waits for AdManager's config before building the platform list, ordered by the frequency
 * helper. loadPlatform tries one index at a time. A missing config, slot id or controller, or a
 * refused request, logs a failure and moves to the next index through requestAds; a failure
 * reported later by a platform's adapter does the same. When the screen is not portrait, or the
 * last platform's adapter fails, loading switches to rewardVod.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.ixdania.admobgensdk.ad.reward.ADMobGenAggregateRewardAd;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.biz.adapter.RewardAdAdapter;
import cn.ixdania.admobgensdk.biz.loader.reward.listener.RewardVodAdListener;
import cn.ixdania.admobgensdk.biz.loader2.AdExtraManager;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.factory.ControllerFactory;
import cn.ixdania.admobgensdk.stats.report.AdReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AggregateRewardAd的实际处理器
 */
public class AggregateRewardAdHandler extends BaseAdHandler<ADMobGenAggregateRewardAd, IADMobGenAggregateRewardAdController> {
    /**
     * 存储所有平台的广告请求参数类
     */
    public List<RewardAdAdapter> adRequests = new ArrayList<>();
    /**
     * Created the first time loading falls back to the reward video, and reused after that;
     * destroyControllers releases it and sets it to null.
     */
    public RewardVodAdListener rewardListener;
    /**
     * Fallback ad for the same activity and index; once destroyControllers sets it to null,
     * loadRewardVod no longer uses it.
     */
    public ADMobGenRewardVod rewardVod;
    /**
     * Kept so destroyControllers can unregister it; it stays null when the config was already
     * loaded at loadAd time.
     */
    public AdManager.ConfigManagerListener sdkInitListener;

    public AggregateRewardAdHandler(ADMobGenAggregateRewardAd ad) {
        super(ad);
        // Built eagerly from the ad's activity, so the constructor needs a non-null ad.
        rewardVod = new ADMobGenRewardVod(ad.getActivity(), ad.getAdIndex());
    }

    @Override
    public void loadAd() {
        if (isAdAvailable()) {
            try {
                // When the SDK asks for a WebView check and none could be created, the whole load
                // fails at once without trying any platform.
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
        // If the config is not loaded yet, the load waits for the listener callback;
        // loadAdPlatforms checks isAdAvailable again, because the ad may be destroyed while
        // waiting.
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

    /**
     * 获取当前广告的所有平台
     */
    private void loadAdPlatforms() {
        if (isAdAvailable()) {
            // loadAdList only fills adList while it is empty, so a repeated loadAd reuses the
            // first list.
            loadAdList(getAdStrType());
            if (adList.isEmpty()) {
                handleFailure("\u6240\u6709",
                        "\u8be5\u5e7f\u544a\u7c7b\u578b\u8be5\u5e7f\u544a\u5e8f\u53f7\u4e0b\u6ca1\u6709\u914d\u7f6e\u5e7f\u544a\u4f4d\u6216\u5e7f\u544a\u4f4d\u6ca1\u6709\u5f00\u542f");
            } else {
                // If sortAdList returns an empty list, loadPlatform fails at index 0 with the
                // all-platforms-failed message.
                loadPlatform(0, true, sortAdList());
            }
        } else {
            handleFailure("\u6240\u6709", "\u5e7f\u544a\u5bf9\u8c61\u5df2\u7ecf\u88ab\u91ca\u653e");
        }
    }

    /**
     * 改用激励视频广告加载（非竖屏或所有平台均失败时）
     */
    private void loadRewardVod() {
        // When the reward video is gone, a failure is reported only if a listener is still
        // attached; otherwise the call does nothing.
        if (rewardVod != null && !rewardVod.isDestroy()) {
            if (rewardListener == null) {
                rewardListener = new RewardVodAdListener(getAd());
            }
            rewardVod.setListener(rewardListener);
            rewardVod.loadAd();
        } else if (hasListener()) {
            handleFailure("\u6240\u6709", "聚合激励广告获取失败了并且激励广告类型为空");
        }
    }

    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (null != platforms && platforms.length > 0) {
            for (String enable : platforms) {
                // Only the AdMob entry gets an aggregate reward controller. Other platform names
                // have no controller, so loadPlatform skips past them.
                if ("AdMob".equals(enable)) { // 聚合激励视频 管控广告平台
                    IADMobGenAggregateRewardAdController controller = (IADMobGenAggregateRewardAdController) ControllerFactory.newInstance(ControllerFactory.getAggregateRewardControllerName(enable));
                    if (null != controller) {
                        controllers.put(enable, controller);
                    }
                }
            }
        }
    }

    @Override
    public void destroyControllers() {
        try {
            if (rewardListener != null) {
                rewardListener.release();
                rewardListener = null;
            }

            if (rewardVod != null) {
                rewardVod.destroy();
                rewardVod = null;
            }
            // The config listener is removed so a late onConfigLoaded cannot start a load after
            // release.
            AdManager.getInstance().removeListener(sdkInitListener);
            sdkInitListener = null;
            for (Map.Entry<String, IADMobGenAggregateRewardAdController> entry : controllers.entrySet()) {
                IADMobGenAggregateRewardAdController controller = entry.getValue();
                if (null != controller) {
                    controller.destroyAd();
                }
            }
            // Each adapter that loadPlatform created is released, including those for platforms
            // that already failed.
            for (int i = 0; i < adRequests.size(); i++) {
                adRequests.get(i).release();
            }
            adRequests.clear();
            //控制器容器清空
            controllers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAdByIndex(int index) {
    }

    @Override
    public void requestAds(String platform, String msg, int index, boolean isInit, int requestType, List<String> adPlatformList) {
        // Logs the failure for the platform being skipped, then continues the chain at the given
        // index.
        reportFailure(platform, msg);
        loadPlatform(index, isInit, adPlatformList);
    }

    /**
     * 依次获取各个第三方平台的广告
     *
     * @param index           即将尝试加载的广告平台的序号
     * @param isInit          是否是第一次尝试加载
     * @param adPlatformList  即将尝试加载的广告平台的列表
     */
    private void loadPlatform(int index, boolean isInit, List<String> adPlatformList) {
        try {
            // Reached when a synchronous skip runs past the last platform or the ad has been
            // destroyed; this path reports overall failure directly instead of switching to the
            // reward video.
            if (adPlatformList == null
                    || index >= adPlatformList.size()
                    || !isAdAvailable()
            ) {
                handleFailure("\u6240\u6709",
                        "\u5c1d\u8bd5\u83b7\u53d6\u5404\u4e2a\u5e73\u53f0\u7684\u5e7f\u544a\u5747\u5931\u8d25\u4e86");
                return;
            }
            Activity activity = getAd().getActivity();
            Configuration configuration = activity.getResources().getConfiguration();
            int orientation = configuration.orientation;
            // The orientation is checked on every attempt, so a rotation between attempts switches
            // the rest of the load to the reward video.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                // 当前不是竖屏，改为加载激励视频广告
                loadRewardVod();
                return;
            }
            //配置信息加载成功，开始获取广告
            String adPlatform = adPlatformList.get(index);
            // For a list [A, B, C], a null config for A logs it and retries with index 1 (B).
            // isInit stays true on these synchronous skips, so canLoadFlow still runs for the
            // first platform that accepts.
            IADMobGenConfiguration adMobConfig = AdManager.getInstance().getConfiguration(adPlatform);
            if (null == adMobConfig) {// 配置信息无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u914d\u7f6e\u4fe1\u606f\u4e3a\u7a7a", index + 1, true, 1, adPlatformList);
                return;
            }
            //获取该广告对应的广告位id
            if (TextUtils.isEmpty(adMobConfig.getAggregateRewardId(getAdIndex()))) {  // 广告位id无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u5f53\u524d\u5e7f\u544a\u7c7b\u578b\u548c\u5e8f\u53f7\u5bf9\u5e94\u7684\u5e7f\u544a\u4f4d\u4e3a\u7a7a", index + 1, true, 1, adPlatformList);
                return;
            }
            IADMobGenAggregateRewardAdController aggregateRewardAdController = controllers.get(adPlatform);
            if (null == aggregateRewardAdController) {// 广告控制器无效，尝试请求下一个广告平台
                requestAds(adPlatform, "\u8be5\u5e73\u53f0\u7684\u63a7\u5236\u5668\u662f\u7a7a\u7684\uff0c\u8bf7\u68c0\u67e5\u76f8\u5e94\u5e73\u53f0SDK\u662f\u5426\u5bfc\u5165\u548c\u6df7\u6dc6\u662f\u5426\u6b63\u786e", index + 1, true, 1, adPlatformList);
                return;
            }
            //创建广告请求
            RewardAdAdapter rewardAdAdapter = new RewardAdAdapter(getAd(), adMobConfig, platformHelper) {
                // 重写该方法，逐次请求下一个广告平台的接口
                @Override
                public void onADFailed(String msg) {
                    reportFailure(sdkName, msg);
                    // The failed platform is recorded with the frequency helper before the next
                    // one is tried.
                    onPlatformSelected(sdkName);
                    if ((index + 1) < adPlatformList.size()) {
                        loadPlatform(index + 1, false, adPlatformList);
                    } else {
                        loadRewardVod();
                    }
                }
            };
            rewardAdAdapter.setPosId(getAdStrType());
            // Kept so destroyControllers can release it even if the request never completes.
            adRequests.add(rewardAdAdapter);
            //上报请求
            reportRequest(adPlatform);
            //开始申请广告
            boolean requested = aggregateRewardAdController.loadAd(getAd(), adMobConfig,
                    getAd().getRewardWord(), AdExtraManager.getInstance().getCallback(), rewardAdAdapter);
            //检测是否请求成功，如果不成功则需要请求下一个广告平台
            if (!requested) {
                // A refused request also records the platform with the frequency helper before
                // moving on.
                onPlatformSelected(adPlatform);
                requestAds(adPlatform, "\u83b7\u53d6\u7b2c\u4e09\u65b9\u5e73\u53f0\u5e7f\u544a\u65f6\u51fa\u73b0\u5f02\u5e38", index + 1, true, 1, adPlatformList);
                return;
            }
            // 首次请求时
            if (isInit)
                canLoadFlow();
            //上报请求成功
            AdReporter.report(adPlatform, getAdStrType(), "request", getAdIndex());
        } catch (Exception e) {
            // Any unexpected exception ends the chain with an overall failure instead of trying
            // the next platform.
            e.printStackTrace();
            handleFailure("\u6240\u6709", "\u83b7\u53d6\u5e7f\u544a\u65f6\u53d1\u751f\u4e86\u672a\u77e5\u5f02\u5e38");
        }
    }

}
