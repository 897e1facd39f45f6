/*
 * Loads a splash ad into the ADMobGenSplashView by trying the configured platforms in priority
 * order within an overall time budget. loadAd does its work only once. It sets the budget, posts a
 * main-thread timeout, checks WebView support, and then loads at once or waits for configuration
 * through an AdManager listener. tryPlatform checks elapsed time and list bounds, clears the view,
 * and adds the platform's container. It passes that platform an adapter whose callbacks cancel the
 * timeout and, on failure, move on to the next platform. handleFailure reports every failure but
 * notifies the listener at most once. destroyControllers removes the timer, the listener, the
 * controllers and the adapters.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.biz.adapter.SplashAdapter;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.render.DebugFlags;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.TimersManager;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;
import cn.ixdania.admobgensdk.factory.ControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashLoader
        extends BaseAdHandler<ADMobGenSplashView, IADMobGenSplashAdController> {

    /**
     * Set just before loading starts; tryPlatform measures the budget from this moment.
     */
    public long startTime;
    /**
     * Budget in milliseconds for starting new platform attempts, recomputed in loadAd.
     */
    public long timeoutMillis = 5000;
    /**
     * Main-looper handler that holds the overall timeout. cancelTimeout sets it to null, so it can
     * be cancelled only once.
     */
    public Handler timeoutHandler;
    /**
     * Every adapter created by tryPlatform, kept so destroyAds can release them all.
     */
    public List<SplashAdapter> splashAds;
    /**
     * Makes sure the listener's onADFailed fires at most once, however many failure paths run.
     */
    public boolean failedNotified;
    /**
     * Records whether the canLoadStartup attempt made in showSplashIfReady returned true.
     */
    public boolean splashSucceeded;
    /**
     * Records whether showSplashIfReady has already attempted canLoadStartup.
     */
    public boolean splashRequested = false;
    /**
     * Set at the end of every loadAd call, so later calls do nothing.
     */
    public boolean started;
    /**
     * Reset for each platform attempt so that adapter's onAdClose forwards only the first close.
     */
    public boolean closed;
    public AdManager.ConfigManagerListener readyListener;

    public SplashLoader(ADMobGenSplashView ad) {
        super(ad);
        splashAds = new ArrayList<>();
        timeoutHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (String platform : platforms) {
                IADMobGenSplashAdController controller = (IADMobGenSplashAdController) ControllerFactory.newInstance(ControllerFactory.getSplashControllerName(platform));
                if (controller != null) {
                    controllers.put(platform, controller);
                }
            }
        }
    }

    @Override
    public void loadAd() {
        if (isAdAvailable()) {
            if (!started) {
                try {
                    // The budget is at least 3000 ms, plus 500. For example, a timeout of 2000
                    // gives 3500, and a timeout of 5000 gives 5500.
                    timeoutMillis = Math.max(3000L, getAd().getTimeout()) + 500;
                    // The posted timeout never fires before 10000 ms. With a 3500 ms budget,
                    // tryPlatform stops starting attempts after 3500 ms, while this fallback fires
                    // at 10000 ms unless cancelled.
                    if (timeoutHandler != null) {
                        // Overall timeout for the whole splash request
                        timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleFailure("所有", "广告获取超时");
                            }
                        }, Math.max(timeoutMillis, 10000L));
                    }
                    // The timer is already posted here, but handleFailure cancels it.
                    if (ADMobGenSDK.instance().checkWeb() && TimersManager.instance().getWebView() == null) {
                        handleFailure("所有", "该手机暂时不支持WebView");
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    loadWhenReady();
                } catch (Exception e) {
                    handleFailure("所有", "获取广告时发生了未知异常");
                }
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
        // Runs even when the ad was released, so a second call never posts another timeout.
        started = true;
    }

    @Override
    public void destroyControllers() {
        destroyAds();
    }

    @Override
    public void loadAdByIndex(int adIndex) {
    }

    private void loadWhenReady() {
        if (isAdAvailable()) {
            // Without a parent there is nowhere to show the splash, so loading fails before any
            // configuration wait.
            if (getAd().getParent() == null) {
                handleFailure("所有", "广告的容器为空");
                return;
            }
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
        } else {
            handleFailure("所有", "广告对象已经被释放");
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
                tryPlatform(0, sortAdList());
            }
        } else {
            handleFailure("所有", "广告对象已经被释放");
        }
    }

    @Override
    public void requestAds(String platform, String desc, int nextIndex, boolean isFirstMain, int sortType, List<String> priorities) {
        // Only nextIndex and priorities drive the retry; isFirstMain and sortType are not read
        // here.
        reportFailure(platform, desc);
        tryPlatform(nextIndex, priorities);
    }

    @Override
    public void handleFailure(String failedPlatform, String desc) {
        reportFailure(failedPlatform, desc);
        // Any failure reaching this method also cancels the overall timeout, even when the
        // listener was already notified.
        cancelTimeout();
        if (!failedNotified && hasListener()) {
            failedNotified = true;
            getAd().getListener().onADFailed(desc);
        }
    }

    private void tryPlatform(final int currentIndex, final List<String> priorities) {
        try {
            // No new platform is tried once the budget has elapsed. For example, with a 3500 ms
            // budget, a move to the next platform at 3600 ms ends the chain here.
            if (System.currentTimeMillis() - startTime >= timeoutMillis) {
                handleFailure("所有", "一定时间内第三方广告SDK没有获取成功");
                return;
            }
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
            String splashId = config.getSplashId(getAdIndex());
            if (TextUtils.isEmpty(splashId)) {
                requestAds(platform, "当前广告类型和序号对应的广告位为空", currentIndex + 1, true, 1, priorities);
                return;
            }
            IADMobGenSplashAdController controller = controllers.get(platform);
            if (controller == null) {
                requestAds(platform, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确", currentIndex + 1, true, 1, priorities);
            } else {
                // Clears the previous platform's container so the view holds only the container
                // now being tried.
                getAd().removeAllViews();
                RelativeLayout splashContainer = controller.createSplashContainer(getAd());
                // A controller that cannot build a container is skipped like one with no
                // configuration.
                if (splashContainer == null) {
                    requestAds(platform, "广告容器创建失败了", currentIndex + 1, true, 1, priorities);
                    return;
                }
                splashContainer.setBackgroundColor(Color.TRANSPARENT);
                closed = false;
                getAd().addView(splashContainer);
                reportRequest(platform);
                SplashAdapter callbackAdapter = new SplashAdapter(getAd(), config, platformHelper) {
                    @Override
                    public void onADClick() {
                        // Click, exposure, receive and close each cancel the overall timeout, so
                        // an ad already showing is not later reported as timed out.
                        cancelTimeout();
                        super.onADClick();
                    }

                    @Override
                    public void onADExposure() {
                        cancelTimeout();
                        showSplashIfReady();
                        super.onADExposure();
                    }

                    @Override
                    public void onADFailed(String error) {
                        // Failure, like exposure and receive, gives showSplashIfReady its chance
                        // to run canLoadStartup.
                        showSplashIfReady();
                        reportFailure(sdkName, error);
                        onPlatformSelected(sdkName);
                        // On the last platform the timeout is cancelled and the failure goes out
                        // through the adapter. Otherwise the next index is tried, and tryPlatform
                        // checks the budget first.
                        if (currentIndex + 1 >= priorities.size()) {
                            cancelTimeout();
                            super.onADFailed("尝试获取各个平台的广告均失败了");
                        } else {
                            tryPlatform(currentIndex + 1, priorities);
                        }
                    }

                    @Override
                    public void onADReceiv() {
                        cancelTimeout();
                        showSplashIfReady();
                        super.onADReceiv();
                    }

                    @Override
                    public void onAdClose() {
                        cancelTimeout();
                        if (!closed) {
                            closed = true;
                            super.onAdClose();
                        }
                    }
                };
                callbackAdapter.setPosId(getAdStrType());
                splashAds.add(callbackAdapter);
                // A rejected request is handled like a failed one: the platform is marked and the
                // next index is tried.
                if (!controller.loadAd(getAd(), config, callbackAdapter)) {
                    onPlatformSelected(platform);
                    requestAds(platform, "获取第三方平台广告时出现异常", currentIndex + 1, true, 1, priorities);
                } else {
                    AdReporter.report(platform, getAdStrType(), "request", getAdIndex());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleFailure("所有", "获取广告时发生了未知异常");
        }
    }

    private void showSplashIfReady() {
        // Does nothing unless DebugFlags is enabled. After a first call whose canLoadStartup
        // returned false, it also returns; a true result lets each later call run canLoadStartup
        // again.
        if (!DebugFlags.isEnabled()) {
            return;
        } else if (splashRequested && !splashSucceeded) {
            return;
        }
        splashRequested = true;
        splashSucceeded = canLoadStartup();
    }

    private void destroyAds() {
        try {
            // The timer is cancelled first so the timeout cannot call handleFailure after
            // teardown.
            cancelTimeout();
            // Unregisters the config listener so a late configuration load cannot start loading
            // into a destroyed view.
            AdManager.getInstance().removeListener(readyListener);
            readyListener = null;
            for (Map.Entry<String, IADMobGenSplashAdController> entry : controllers.entrySet()) {
                IADMobGenSplashAdController controller = entry.getValue();
                if (controller != null) {
                    controller.destroyAd();
                }
            }
            for (int i = 0; i < splashAds.size(); i++) {
                splashAds.get(i).release();
            }
            controllers.clear();
            splashAds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            try {
                // Removes every callback posted on this handler; because the field is then set to
                // null, later calls do nothing.
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
