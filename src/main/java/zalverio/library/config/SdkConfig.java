/*
 * Decides whether ad requests may be sent and moves request URLs onto the configured service
 * address, reading AdSdkConfig and the app's shared preferences on every call rather than caching.
 */
package zalverio.library.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * 广告请求的开关、环境和服务地址。
 * 服务地址取自应用公共配置（waqu_prefs）中的 url_admobile_api，请求地址的协议和主机部分换成该地址；
 * 未设置时不发请求。
 */
public class SdkConfig {
    public static final String PREFS_NAME = "waqu_prefs";
    public static final String KEY_SERVICE_URL = "url_admobile_api";
    public static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * 已初始化且设置了服务地址
     */
    public boolean isEnabled() {
        return AdSdkConfig.getInstance().initialized && !TextUtils.isEmpty(getBaseUrl());
    }

    /**
     * 1 为正式环境
     */
    public int getEnvironment() {
        return AdSdkConfig.getInstance().turn;
    }

    /**
     * Null when no context has been set yet or the preference key is absent; an empty stored value
     * also disables requests through isEnabled.
     */
    public String getBaseUrl() {
        Context context = AdSdkConfig.getInstance().context;
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVICE_URL, null);
    }

    /**
     * 例如服务地址 http://127.0.0.1:8080 时，http://host/goad/ad/data/flow 变为 http://127.0.0.1:8080/goad/ad/data/flow
     */
    public String rebase(String url) {
        String base = getBaseUrl();
        if (url == null || TextUtils.isEmpty(base)) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = schemeEnd < 0 ? -1 : url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
