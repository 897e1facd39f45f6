/*
 * Bridges native ad events from the SDK to JavaScript through JsBridge. onADReceive keeps the
 * first JS-capable ad in a map by its adKey and sends its title, description and images to the
 * bridge as JSON. exposeAd and clickAd later look the ad up by that key to forward exposure and
 * clicks from the page. Click and exposure reports to AdReporter go out once per adKey, and
 * release drops the bridge and the map.
 */
package cn.ixdania.admobgensdk.js;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenExtNativeListener;
import cn.ixdania.admobgensdk.entity.IADMobGenJsNativeAd;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用js原生接管答辩平台返回时的实现
 */
public class JsNativeAdListener extends ADMobGenExtNativeListener {
    public JsBridge bridge;
    /**
     * Keyed by adKey; filled only by onADReceive and set to null by release.
     */
    public Map<String, IADMobGenJsNativeAd> ads = new HashMap<>();

    //记录已上报点击/曝光的adKey，避免重复上报
    public List<String> clickedKeys = new ArrayList<>();
    public List<String> exposedKeys = new ArrayList<>();

    public JsNativeAdListener(JsBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Unknown keys and a released listener are silent no-ops; exceptions thrown by the ad are
     * printed and swallowed, as in clickAd.
     */
    public void exposeAd(final String adKey) {
        if (null != this.ads) {
            try {
                IADMobGenJsNativeAd ad = ads.get(adKey);
                if (null != ad) ad.jsNativeAdExposure();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clickAd(final String adKey, int eventX, int eventY, int eventRawX, int eventRawY, int width, int height, int rawWidth, int rawHeight) {
        if (null != this.ads) {
            try {
                IADMobGenJsNativeAd ad = ads.get(adKey);
                if (null != ad)
                    ad.jsNativeAdClick(eventX, eventY, eventRawX, eventRawY, width, height, rawWidth, rawHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        bridge = null;

        if (null != this.ads) {
            this.ads.clear();
            this.ads = null;
        }
    }

    /**
     * The bridge hears every click, but the click report is sent only the first time a given
     * params adKey appears.
     */
    @Override
    public void onADClick(NativeExtRequestParams params, IADMobGenNativeAd ad) {
        if (null != bridge && null != ad && ad instanceof IADMobGenJsNativeAd) {
            bridge.onAdClick(((IADMobGenJsNativeAd) ad).getAdKey());
        }

        if (null != params && !clickedKeys.contains(params.getAdKey())) {
            clickedKeys.add(params.getAdKey());

            AdReporter.report(params.getPlatform(), params.getStrAdType(), "click", params.getIndex());
        }
    }

    /**
     * Unlike clicks, both the bridge call and the report happen only once per adKey.
     */
    @Override
    public void onADExposure(NativeExtRequestParams params, IADMobGenNativeAd ad) {
        if (null == params) return;

        if (!exposedKeys.contains(params.getAdKey())) {
            exposedKeys.add(params.getAdKey());

            // After release the bridge is null, so only the report is sent.
            if (null != bridge) bridge.onAdExposure(params.getAdKey());

            AdReporter.report(params.getPlatform(), params.getStrAdType(), "display", params.getIndex());
        }
    }

    /**
     * Null params are ignored entirely, including when onADReceive passes them on for an empty
     * result.
     */
    @Override
    public void onADFailed(NativeExtRequestParams params, String errorMsg) {
        if (null == params) return;

        AdLogger.logAdFailure(params.getStrAdType(), params.getIndex(), params.getPlatform(), errorMsg);

        if (null != bridge) bridge.onAdFailed(params.getAdKey(), errorMsg);
    }

    /**
     * Ads that are not IADMobGenJsNativeAd are dropped and the passed-in list is cleared. For
     * example, three JS ads yield one stored and sent ad, and the other two are discarded.
     */
    @Override
    public void onADReceive(NativeExtRequestParams params, List<IADMobGenNativeAd> ads) {
        List<IADMobGenJsNativeAd> jsAds = new ArrayList<>();

        if (null != ads && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                IADMobGenNativeAd ad = ads.get(i);

                if (null != ad && ad instanceof IADMobGenJsNativeAd) {
                    jsAds.add((IADMobGenJsNativeAd) ad);
                }
            }

            ads.clear();
        }

        if (jsAds.size() > 0) {//只取第一个
            IADMobGenJsNativeAd jsAd = jsAds.get(0);
            jsAds.clear();

            // After release ads is null, so the ad is not kept.
            if (null != this.ads) this.ads.put(jsAd.getAdKey(), jsAd);

            if (null != bridge) bridge.onAdLoaded(buildJson(jsAd));

            // Only the success report needs params; storing and sending the ad does not.
            if (null != params)
                AdReporter.report(params.getPlatform(), params.getStrAdType(), "success", params.getIndex());
        } else {
            this.onADFailed(params, "广告数据为空");
        }
    }

    //构建JSon
    private String buildJson(IADMobGenJsNativeAd jsAd) {
        // Produces e.g.
        // {"type":0,"adKey":"k1","adData":{"title":"T","desc":"D","imageList":["u1"]}}. A null
        // image list gives an empty array, a null title or description leaves that key out, and a
        // JSONException yields an empty string.
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", 0);
            jo.put("adKey", jsAd.getAdKey());

            JSONObject jdata = new JSONObject();
            jdata.put("title", jsAd.getTitle());
            jdata.put("desc", jsAd.getDescription());

            List<String> urls = jsAd.getImageList();

            JSONArray jaimgurl = new JSONArray();

            if (null != urls && urls.size() > 0) {
                for (int i = 0, len = urls.size(); i < len; i++) jaimgurl.put(urls.get(i));
            }

            jdata.put("imageList", jaimgurl);
            jo.put("adData", jdata);

            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
