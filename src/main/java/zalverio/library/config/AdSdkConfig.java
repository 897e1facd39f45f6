/*
 * Holds the SDK's initialization settings as mutable public fields on one lazily created singleton
 * that the other config, parameter and download helpers read. beforeInit can set the context and
 * device config early; init overwrites every setting and marks the SDK initialized only when an
 * app id is given. The image loader is set separately and is not touched by init.
 */
package zalverio.library.config;

import android.content.Context;
import android.text.TextUtils;

import zalverio.library.ad.IAdmobileImageLoader;

import com.ciba.common.model.DgCo;

/**
 * 广告Sdk的初始化参数
 */
public class AdSdkConfig {
    public static AdSdkConfig instance;

    public Context context;
    public DgCo deviceConfig;
    public String appId;
    public String token;
    public int downloadTip;
    /**
     * 请求环境，1为正式环境
     */
    public int turn;
    public String admobKey;
    public String apmClass;
    public boolean webv;
    public long adMinimumInterval;
    public IAdmobileImageLoader imageLoader;
    public boolean initialized;

    public static AdSdkConfig getInstance() {
        if (instance == null) {
            synchronized (AdSdkConfig.class) {
                if (instance == null) {
                    instance = new AdSdkConfig();
                }
            }
        }
        return instance;
    }

    public void beforeInit(Context context, DgCo deviceConfig) {
        // The application context is kept instead of the caller's, so this long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.deviceConfig = deviceConfig;
    }

    public void init(Context context, String appId, String token, int downloadTip, int turn, String admobKey,
                     String apmClass, boolean webv, long adMinimumInterval, DgCo deviceConfig) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.token = token;
        this.downloadTip = downloadTip;
        this.turn = turn;
        this.admobKey = admobKey;
        this.apmClass = apmClass;
        this.webv = webv;
        this.adMinimumInterval = adMinimumInterval;
        this.deviceConfig = deviceConfig;
        // initialized is true only for a non-empty app id; SdkConfig.isEnabled depends on it, so
        // an empty appId leaves requests disabled.
        this.initialized = !TextUtils.isEmpty(appId);
    }

    public void setImageLoader(IAdmobileImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
