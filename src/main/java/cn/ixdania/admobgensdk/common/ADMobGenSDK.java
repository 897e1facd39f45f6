/*
 * Holds the SDK's process-wide state in a lazily created singleton. initSdk validates the config
 * and stores the application context and the config. On the main process it then starts AdManager
 * once, while other processes only set a WebView directory suffix. Config getters return fixed
 * fallbacks when no config is stored yet, and screen size is measured once from the first Activity
 * passed in, then cached. getAdMobSdkContext and toast need initSdk to have stored a context
 * first.
 */
package cn.ixdania.admobgensdk.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.ixdania.admobgensdk.biz.exception.SdkException;
import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.biz.model.ScreenInfo;
import cn.ixdania.admobgensdk.biz.render.DebugFlags;
import cn.ixdania.admobgensdk.biz.render.ToastUtil;
import cn.ixdania.admobgensdk.biz.render.html.WebViewDirHelper;
import cn.ixdania.admobgensdk.entity.ADMobGenSdkConfig;
import cn.ixdania.admobgensdk.entity.IImageLoader;
import cn.ixdania.admobgensdk.utils.AppInfo2;
import cn.ixdania.admobgensdk.utils.DensityUtil2;

/**
 * 存储联盟Sdk信息，初始化Sdk等等...
 *
 */
public class ADMobGenSDK {
    /**
     * Created on the first instance() call using double-checked locking under the class lock.
     */
    public static ADMobGenSDK sInstance;
    public ScreenInfo screenInfo;
    public Context context;
    public ADMobGenSdkConfig config;
    public boolean initialized;//标记只初始化一次

    public static ADMobGenSDK instance() {
        if (sInstance == null) {
            synchronized (ADMobGenSDK.class) {
                if (sInstance == null) sInstance = new ADMobGenSDK();
            }
        }

        return sInstance;
    }

    /**
     * Checks run in this order: non-null context and config, non-empty app id, non-empty platform
     * list, and an entry equal to "AdMob". Any failure throws RuntimeException before any field is
     * changed.
     */
    public void initSdk(Context context, ADMobGenSdkConfig config) {
        //已经初始化完成则不允许再次走完整的初始化逻辑
        if (initialized) return;

        if (null == context || null == config) {
            throw new RuntimeException("上下文和ADMobGenSdkConfig均不能为空!!");
        }

        if (TextUtils.isEmpty(config.getAppId())) {
            throw new RuntimeException("AppId不能为空!!");
        }

        String[] platforms = config.getPlatforms();

        if (null == platforms || platforms.length <= 0) {
            throw new RuntimeException("初始化平台不能为空!!");
        }

        boolean hasAdMobPlatform = false;

        for (int i = 0; i < platforms.length; i++) {
            // The match is exact and case-sensitive, so "admob" does not count.
            if ("AdMob".equals(platforms[i])) {
                hasAdMobPlatform = true;
                break;
            }
        }

        if (!hasAdMobPlatform) {
            throw new RuntimeException("初始化平台中必须包含艾狄墨搏平台(PLAFORM_ADMOB)!!");
        }

        // Keeps the application context rather than the one passed in, so a caller's Activity is
        // not held by this singleton.
        this.context = context.getApplicationContext();
        this.config = config;

        try {
            // Only the main process sets initialized. In other processes it stays false, so each
            // later call there repeats the checks and sets the suffix again.
            if (isMainProcess(context)) {
                initialized = true;
                //完整的Sdk初始化逻辑
                AdManager.getInstance().init(config.isDebug(), this.context);
            } else {
                //非主进程只设置WebView目录后缀
                WebViewDirHelper.setDirectorySuffix(config.getOtherProcessWebViewDirectorySuffix());
            }
        } catch (Exception e) {
            // An SdkException propagates to the caller. Any other exception is printed and
            // swallowed, leaving context and config set and, on the main process, initialized
            // already true.
            if (e instanceof SdkException) {
                throw e;
            } else {
                e.printStackTrace();
            }
        }
    }

    //判断是否是主进程
    private boolean isMainProcess(Context context) {
        return AppInfo2.isMainProcess(context);
    }

    public Context getAdMobSdkContext() {
        // Throws until initSdk has passed its checks, because context is assigned only after them.
        if (null == this.context) {
            throw new RuntimeException("the context is null, please init sdk first !!");
        }

        return context;
    }

    public boolean checkWeb() {
        return null != this.config && this.config.isWebCheck();
    }

    public String[] getPlatforms() {
        return null == config ? null : config.getPlatforms();
    }

    public String getAppId() {
        return null == this.config ? "" : this.config.getAppId();
    }

    public boolean isOpenDebugLog() {
        // Logging needs both the global DebugFlags switch and the config flag; with no config it
        // is off.
        if (!DebugFlags.isLogEnabled()) {
            return false;
        } else {
            return null != this.config && this.config.isOpenDebugLog();
        }
    }

    public boolean isDebug() {
        return null != this.config && this.config.isDebug();
    }

    public int getDownLoadTip() {
        return AdManager.getInstance().getDownloadTip();
    }

    public int getScreenWidth(Activity activity) {
        // The first Activity seen fixes the cached size, and later calls ignore their argument. If
        // the lookup returned null, 0 is returned and the lookup is retried on the next call.
        if (null == this.screenInfo) {
            this.screenInfo = DensityUtil2.getScreenInfo(activity);
        }

        return null == this.screenInfo ? 0 : this.screenInfo.getWidth();
    }

    public int getScreenHeight(Activity activity) {
        if (null == this.screenInfo) {
            this.screenInfo = DensityUtil2.getScreenInfo(activity);
        }

        return null == this.screenInfo ? 0 : this.screenInfo.getHeight();
    }

    /**
     * Divides pixels by density and truncates, e.g. 1080 px at density 2.75 gives 392.7, returned
     * as 392.
     */
    public int getScreenWidthDp(Activity context) {
        return (int) (getScreenWidth(context) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Null entries and a null or empty array are skipped; each other view loses its listeners and
     * becomes unclickable.
     */
    public void releaseClickTouchListener(View... views) {
        if (null != views && views.length > 0) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];

                if (null != view) {
                    view.setOnClickListener(null);
                    view.setOnTouchListener(null);
                    view.setClickable(false);
                }
            }
        }
    }

    /**
     * These three permission checks return true when no config is stored, and otherwise follow the
     * config.
     */
    public boolean isCanUseLocation() {
        return null == this.config || this.config.isCanUseLocation();
    }

    public boolean isCanUsePhoneState() {
        return null == this.config || this.config.isCanUsePhoneState();
    }

    public boolean isCanUseWifiState() {
        return null == this.config || this.config.isCanUseWifiState();
    }

    public void toast(String msg) {
        ToastUtil.showToast(getAdMobSdkContext(), msg);
    }

    public void fullScreen(Activity activity) {
        DensityUtil2.setFullScreen(activity);
    }

    public IImageLoader getImageLoader() {
        return null == this.config ? null : this.config.getImageLoader();
    }

    public String getSdkName(){
        return "cn.ixdania.admobgensdk";
    }
}
