/*
 * Connects a WebView page to native ad loading. The entry methods notifyAdReady, loadAd,
 * forwardNativeAdEvent and forwardAdStatus post their work to a main-looper handler, so
 * controllers, listeners and the WebView are used on the main thread. loadAd maps the page's type
 * code to an internal ad type. It then starts either a feed or banner load through a factory-made
 * controller, or a reward video. Results return through listeners to jsCallback, which calls named
 * JavaScript functions with the escaped ad key. destroy clears queued work and all references,
 * after which the entry methods do nothing.
 */
package cn.ixdania.admobgensdk.js;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.loader2.SplashTimer;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenExtNativeAdController;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdLogger;
import cn.ixdania.admobgensdk.factory.ControllerFactory;
import cn.ixdania.admobgensdk.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsBridge {

    public Activity activity;
    public WebView webView;
    /**
     * destroy sets this to null, and every entry method checks it, so calls made after destroy are
     * dropped.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public IADMobGenExtNativeAdController nativeAdController;
    public JsNativeAdListener nativeAdListener;
    public ADMobGenRewardVod rewardVod;
    public RewardVodListener rewardVodListener;

    public NativeAdJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void destroy(){
        if (mainHandler != null) {
            // Queued runnables are removed before the ads are released, so a load posted just
            // before destroy never runs against the cleared fields.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        releaseAll();
        webView = null;
        activity = null;
        // With the callback gone, notifyLoadFailed only logs and no longer calls the page.
        jsCallback = null;
    }

    /**
     * Page codes map as 0 → 2000 (feed), 2 → 1001 (banner) and 1 → 1011 (reward video); any other
     * code gives -1, which loadAd reports as unsupported.
     */
    private int toAdType(int type) {
        int adType = -1;
        if (type == 0) {
            // 信息流
            adType = 2000;
        } else if (2 == type) {
            // banner
            adType = 1001;
        } else if (1 == type) {
            // 激励视频
            adType = 1011;
        }
        return adType;
    }

    public void notifyAdReady() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ads from an earlier page session are released before readiness is announced,
                    // so the page starts with no live controller or reward video.
                    releaseAll();
                    String deviceInfo = buildDeviceInfo();
                    evaluateJs(String.format("onAdmobileJsNativeAdReady('%1$s')", deviceInfo));
                }
            });
        }
    }

    public void loadAd(final int adType, final int adCount, final String adKey) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logDebug("JS开始获取广告...");
                    int type = toAdType(adType);
                    if (2000 == type || 1001 == type) {
                        loadNativeAd(type, adCount, adKey);
                    } else if (1011 == type) {
                        loadRewardVod(adCount, adKey);
                    } else {
                        // Example: code 5 maps to -1, and the failure is reported under platform
                        // "ALL" with the unsupported-type message.
                        notifyLoadFailed(new NativeExtRequestParams(type, adCount, "ALL", adKey), "不支持的广告类型");
                    }
                }
            });
        }
    }

    /**
     * If the view is not usable, the method returns without loading and without reporting a
     * failure.
     */
    private void loadNativeAd(int type, int count, String adKey) {
        try {
            if (isViewAvailable()) {
                // The controller and its listener are created together and reused for later feed
                // or banner loads until destroyNativeAd clears both.
                if (nativeAdController == null) {
                    nativeAdController = (IADMobGenExtNativeAdController) ControllerFactory.newInstance(ControllerFactory.getExtNativeControllerName("AdMob"));
                    nativeAdListener = new JsNativeAdListener(jsCallback);
                }
                NativeExtRequestParams requestParams = new NativeExtRequestParams(type, count, "AdMob", adKey);
                // If the factory returned null, the field stays null, so the next load tries to
                // create the controller again.
                if (null == nativeAdController) {
                    notifyLoadFailed(requestParams, "该平台的控制器是空的，请检查相应平台SDK是否导入和混淆是否正确");
                    return;
                }

                IADMobGenConfiguration configuration = AdManager.getInstance().getConfiguration("AdMob");
                if (null == configuration) {
                    notifyLoadFailed(requestParams, "配置信息为空");
                    return;
                }

                AdLogger.logAdRequest(requestParams.getStrAdType(), count, "AdMob");
                // The boolean only says whether the request was accepted; the ad itself arrives
                // later through nativeAdListener.
                boolean isSuccess = nativeAdController.loadAd(requestParams, configuration, nativeAdListener);
                // The timer is notified whether or not the request was accepted: 1002 with "flow"
                // for feed ads and 1001 with "banner" for banners.
                if (2000 == type) {
                    SplashTimer.getInstance().tryLoadApi(1002, "flow");
                } else if (1001 == type) {
                    SplashTimer.getInstance().tryLoadApi(1001, "banner");
                }

                if (!isSuccess) {
                    notifyLoadFailed(requestParams, "获取广告失败，请检查广告配置是否正常");
                } else {
                    AdReporter.report("AdMob", requestParams.getStrAdType(), "request", count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during loading becomes a failure report with the fixed platform key
            // and the requested count.
            notifyLoadFailed(new NativeExtRequestParams(type, count, "AdMob", adKey), "获取广告时发生了未知异常");
        }
    }

    private void notifyLoadFailed(NativeExtRequestParams requestParams, String reason) {
        // Logs the failure first, then tells the page through onAdFailed if a callback is still
        // set.
        AdLogger.logAdFailure(requestParams.getStrAdType(), requestParams.getIndex(), requestParams.getPlatform(), reason);
        if (null != jsCallback) {
            jsCallback.onAdFailed(requestParams.getAdKey(), reason);
        }
    }

    /**
     * Each call replaces any earlier reward video and its listener, so at most one is live. The
     * listener keeps the ad key for its callbacks.
     */
    private void loadRewardVod(int count, final String adKey) {
        if (isViewAvailable()) {
            destroyRewardVod();
            rewardVod = new ADMobGenRewardVod(activity, count);
            rewardVodListener = new RewardVodListener(adKey, jsCallback);
            rewardVod.setListener(rewardVodListener);
            rewardVod.loadAd();
        }
    }

    /**
     * Each destroy step nulls its fields, so calling this again, or with nothing loaded, is
     * harmless.
     */
    private void releaseAll() {
        destroyNativeAd();
        destroyRewardVod();
    }

    private void destroyNativeAd() {
        if (nativeAdController != null) {
            nativeAdController.destroyAd();
            nativeAdController = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener.release();
            nativeAdListener = null;
        }
    }

    private void destroyRewardVod() {
        if (rewardVod != null) {
            rewardVod.destroy();
            rewardVod = null;
        }
        if (rewardVodListener != null) {
            rewardVodListener.release();
            rewardVodListener = null;
        }
    }

    public void forwardNativeAdEvent(final String adKey) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An exposure from the page reaches the native listener only while one exists
                    // and the view is still usable.
                    if (nativeAdListener != null && isViewAvailable()) {
                        nativeAdListener.exposeAd(adKey);
                    }
                }
            });
        }
    }

    /**
     * One event reaches both listeners: the native listener receives the touch coordinates, and a
     * reward listener, if present, is asked to show its video in the current activity.
     */
    public void forwardAdStatus(final String adKey, final int downX, final int downY, final int upX, final int upY, final int width, final int height, final int rawX, final int rawY) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeAdListener != null && isViewAvailable()) {
                        nativeAdListener.clickAd(adKey, downX, downY, upX, upY, width, height, rawX, rawY);
                    }
                    if (rewardVodListener != null && isViewAvailable()) {
                        rewardVodListener.showRewardVod(activity, adKey);
                    }
                }
            });
        }
    }

    private boolean isViewAvailable() {
        // Usable means both references are set and the activity is not finishing.
        return null != webView && null != activity && !activity.isFinishing();
    }

    private String buildDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("deviceType", 1);
            deviceInfo.put("jsVersion", "1.0.0");
            deviceInfo.put("netType", NetworkUtils.getNetType());
            return deviceInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the empty string is returned, so notifyAdReady still calls the page
        // function, with an empty argument.
        return "";
    }

    private void evaluateJs(String jsCode) {
        if (null != webView) {
            // From KitKat on, evaluateJavascript runs the code without a result callback; older
            // versions load it as a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + jsCode, null);
            } else {
                webView.loadUrl("javascript:" + jsCode);
            }
        }
    }

    // 转义后再放入JS单引号字符串中
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. Example: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Each callback formats a call to a fixed page function with the escaped ad key; onAdFailed
     * also passes the escaped reason. A null key becomes the text null in the call.
     */
    public JsBridge jsCallback = new JsBridge() {
        @Override
        public void onAdLoaded(String adKey) {
            evaluateJs(String.format("onAdmobileJsNativeAdSuccess('%1$s')", escapeJs(adKey)));
        }

        @Override
        public void onAdExposure(String adKey) {
            evaluateJs(String.format("onAdmobileJsNativeAdExposure('%1$s')", escapeJs(adKey)));
        }

        @Override
        public void onAdClick(String adKey) {
            evaluateJs(String.format("onAdmobileJsNativeAdClick('%1$s')", escapeJs(adKey)));
        }

        @Override
        public void onAdReward(String adKey) {
            evaluateJs(String.format("onAdmobileJsNativeAdReward('%1$s')", escapeJs(adKey)));
        }

        @Override
        public void onAdClose(String adKey) {
            evaluateJs(String.format("onAdmobileJsNativeAdClose('%1$s')", escapeJs(adKey)));
        }

        @Override
        public void onAdFailed(String adKey, String reason) {
            evaluateJs(String.format("onAdmobileJsNativeAdFailed('%1$s', '%2$s')", escapeJs(adKey), escapeJs(reason)));
        }
    };
}
