/*
 * Logs each ad event and, when a report URL is configured, sends it as a GET carrying the app id,
 * SDK version, platform, ad type, index and event. The response is not used.
 */
package cn.ixdania.admobgensdk.stats.report;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.biz.loader2.AdManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.ADMobGenCommon;
import cn.ixdania.admobgensdk.http.HttpRequestManager;
import cn.ixdania.admobgensdk.util.AdLogger;

import com.ciba.http.listener.SimpleHttpListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告事件上报（request、success、display、click），发往Sdk配置服务的 report 接口；
 * 未配置服务地址时只打日志
 */
public class AdReporter {

    public static void report(String platform, String adStrType, String event, int adIndex) {
        // Logged before any check. For example, platform gdt, event click, type banner and index 0
        // give "gdt click : banner_0".
        AdLogger.log(platform + " " + event + " : " + adStrType + "_" + adIndex);
        String url = AdManager.getInstance().getServiceUrl("report");
        // A null or empty URL returns after logging, with no network call.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", ADMobGenSDK.instance().getAppId());
            params.put("sdkVersion", ADMobGenCommon.getSdkVersion());
            params.put("platform", platform);
            params.put("adType", adStrType);
            params.put("adIndex", String.valueOf(adIndex));
            params.put("event", event);
            // Successful responses are ignored and failures are only debug-logged. Exceptions
            // thrown inside the try are printed rather than passed to the caller.
            HttpRequestManager.getInstance().sendGet(url, params, new SimpleHttpListener() {
                @Override
                public void onRequestSuccess(String response) {
                }

                @Override
                public void onRequestFailed(int code, String msg) {
                    AdLogger.logDebug("report failed : " + code + " , " + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String platform, String adStrType, String event, int adIndex) {
        // Delegates unchanged to report.
        report(platform, adStrType, event, adIndex);
    }
}
