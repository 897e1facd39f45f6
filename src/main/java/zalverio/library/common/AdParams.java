/*
 * Builds the common parameter map sent with ad requests and exposes the app id and signing secret,
 * all read from the AdSdkConfig singleton at call time, so values set by a later init are picked
 * up.
 */
package zalverio.library.common;

import android.content.Context;
import android.os.Build;

import zalverio.library.config.AdSdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求的公共参数
 */
public class AdParams {
    public static final AdParams instance = new AdParams();

    public static AdParams getInstance() {
        return instance;
    }

    /**
     * 每次返回新的Map，调用方可以继续添加参数
     */
    public Map<String, String> getParams() {
        AdSdkConfig config = AdSdkConfig.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("token", config.token == null ? "" : config.token);
        Context context = config.context;
        params.put("pkg", context == null ? "" : context.getPackageName());
        params.put("os", "android");
        params.put("osv", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("brand", String.valueOf(Build.BRAND));
        return params;
    }

    public String getAppId() {
        return AdSdkConfig.getInstance().appId;
    }

    /**
     * 签名密钥
     */
    public String getSecret() {
        String key = AdSdkConfig.getInstance().admobKey;
        return key == null ? "" : key;
    }
}
