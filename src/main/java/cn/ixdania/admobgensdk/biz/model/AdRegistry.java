/*
 * Holds one map of ad info per ad type, each keyed by the sdk id as a decimal string. Every lookup
 * goes through findAdInfo, which returns an entry only when its priority is 1. It returns null for
 * a missing map, a missing key or any other priority. getByType picks the map from a numeric type
 * code, and unknown codes fall back to the default map.
 */
package cn.ixdania.admobgensdk.biz.model;

import cn.ixdania.admobgensdk.entity.IAdvertisingInfo;

import java.util.Map;

/**
 * 广告注册表
 */
public class AdRegistry {

    public Map<String, AdInfo> splashMap;        // 开屏广告
    public Map<String, AdInfo> defaultMap;       // 默认
    public Map<String, AdInfo> interstitialMap;  // 插屏
    public Map<String, AdInfo> bannerMap;        // banner
    public Map<String, AdInfo> feedMap;          // 信息流
    public Map<String, AdInfo> videoMap;         // 全屏视频
    public Map<String, AdInfo> rewardVideoMap;   // 激励视频
    public Map<String, AdInfo> drawMap;          // draw
    public Map<String, AdInfo> nativeMap;        // 原生
    public Map<String, AdInfo> nativeExpressMap; // 原生模板
    public Map<String, AdInfo> pushMap;          // 推送广告位
    public Map<String, AdInfo> infoMap;          // 资讯
    public Map<String, AdInfo> iconMap;          // icon
    public Map<String, AdInfo> textMap;          // 文本
    public Map<String, AdInfo> gridMap;          // grid
    public Map<String, AdInfo> otherMap;         // 其他

    /**
     * The maps are stored as given, not copied, so later changes by the caller show through. A
     * null map makes its getters return null.
     */
    public AdRegistry(Map<String, AdInfo> splashMap, Map<String, AdInfo> defaultMap, Map<String, AdInfo> interstitialMap, Map<String, AdInfo> bannerMap, Map<String, AdInfo> feedMap, Map<String, AdInfo> videoMap, Map<String, AdInfo> rewardVideoMap, Map<String, AdInfo> drawMap, Map<String, AdInfo> nativeMap, Map<String, AdInfo> nativeExpressMap, Map<String, AdInfo> pushMap, Map<String, AdInfo> infoMap, Map<String, AdInfo> iconMap, Map<String, AdInfo> textMap, Map<String, AdInfo> gridMap, Map<String, AdInfo> otherMap) {
        this.splashMap = splashMap;
        this.defaultMap = defaultMap;
        this.interstitialMap = interstitialMap;
        this.bannerMap = bannerMap;
        this.feedMap = feedMap;
        this.videoMap = videoMap;
        this.rewardVideoMap = rewardVideoMap;
        this.drawMap = drawMap;
        this.nativeMap = nativeMap;
        this.nativeExpressMap = nativeExpressMap;
        this.pushMap = pushMap;
        this.infoMap = infoMap;
        this.iconMap = iconMap;
        this.textMap = textMap;
        this.gridMap = gridMap;
        this.otherMap = otherMap;
    }

    public AdInfo getBanner(int sdkId) {
        return findAdInfo(this.bannerMap, sdkId);
    }

    public AdInfo getSplash(int sdkId) {
        return findAdInfo(this.splashMap, sdkId);
    }

    public AdInfo getNative(int sdkId) {
        return findAdInfo(this.nativeMap, sdkId);
    }

    public AdInfo getInfo(int sdkId) {
        return findAdInfo(this.infoMap, sdkId);
    }

    /**
     * Same lookup as the other getters but typed as the interface, so callers see only
     * IAdvertisingInfo methods.
     */
    public IAdvertisingInfo getIcon(int sdkId) {
        return findAdInfo(this.iconMap, sdkId);
    }

    public AdInfo getText(int sdkId) {
        return findAdInfo(this.textMap, sdkId);
    }

    public AdInfo getGrid(int sdkId) {
        return findAdInfo(this.gridMap, sdkId);
    }

    public AdInfo getOther(int sdkId) {
        return findAdInfo(this.otherMap, sdkId);
    }

    /**
     * Codes 1, 3, 4, 5, 6 and 12 each have their own map, and 10 and 11 share the native template
     * map. Any other code, such as 2 or 7, uses the default map. The banner, splash, native, info,
     * icon, text, grid and other maps are reached only through their own getters.
     */
    public AdInfo getByType(int sdkId, int type) {
        switch (type) {
            case 1: // 激励视频
                return findAdInfo(this.rewardVideoMap, sdkId);
            case 3: // draw 视频
                return findAdInfo(this.drawMap, sdkId);
            case 4: // video 视频
                return findAdInfo(this.videoMap, sdkId);
            case 5: // 信息流
                return findAdInfo(this.feedMap, sdkId);
            case 6: // 插屏
                return findAdInfo(this.interstitialMap, sdkId);
            case 10:
            case 11:
                return findAdInfo(this.nativeExpressMap, sdkId);
            case 12:
                return findAdInfo(this.pushMap, sdkId);
            default:
                return findAdInfo(this.defaultMap, sdkId);
        }
    }

    /**
     * Returns the stored map itself, bypassing the priority check in findAdInfo.
     */
    public Map<String, AdInfo> getDefaultMap() {
        return this.defaultMap;
    }

    public Map<String, AdInfo> getBannerMap() {
        return this.bannerMap;
    }

    /**
     * Example: sdkId 7 looks up key "7". An entry with priority 2 there yields null, just as a
     * missing key does.
     */
    private AdInfo findAdInfo(Map<String, AdInfo> adInfoMap, int sdkId) {
        if (adInfoMap == null) {
            return null;
        }
        AdInfo info = adInfoMap.get("" + sdkId);
        return (info != null && info.getPriority() == 1) ? info : null;
    }

    public Map<String, AdInfo> getSplashMap() {
        return splashMap;
    }
}
