/*
 * Forwards context and image loader lookups to AdSdkConfig at each call, so values set later are
 * seen, and both are null before they are set.
 */
package zalverio.library.config;

import android.content.Context;

import zalverio.library.ad.IAdmobileImageLoader;

/**
 * 视图和下载使用的上下文与图片加载，取自 AdSdkConfig
 */
public class AdmobileConfig {
    public static final AdmobileConfig instance = new AdmobileConfig();

    public static AdmobileConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return AdSdkConfig.getInstance().context;
    }

    public IAdmobileImageLoader getImageLoader() {
        return AdSdkConfig.getInstance().imageLoader;
    }
}
