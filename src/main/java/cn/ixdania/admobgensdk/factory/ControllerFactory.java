/*
 * Maps a platform name and an ad type to the fully qualified class name of that platform's
 * controller, and builds instances by reflection. A static block fills the shared CONTROLLERS map
 * once, when the class loads. The typed getters only look names up, and callers pass the result to
 * newInstance. Lookups are exact and case-sensitive, so a platform must be spelled as registered
 * (AdMob, gdt, toutiao). An unregistered pair yields null, and newInstance also turns null into
 * null.
 */
package cn.ixdania.admobgensdk.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * 按平台名称找到各广告类型的控制器类，并用反射创建；平台没有该类型的控制器时返回null
 */
public class ControllerFactory {
    /**
     * Prefix joined to every registered relative class name, so the entries stay short and all
     * resolve inside this SDK's package tree.
     */
    public static final String PKG = "cn.ixdania.admobgensdk.";

    /**
     * key: 平台名称/广告类型
     */
    public static final Map<String, String> CONTROLLERS = new HashMap<>();

    static {
        // AdMob registers eleven types, every one except drawvod. For example, the splash entry is
        // stored under the key AdMob/splash as
        // cn.ixdania.admobgensdk.admob.splash.ADMobGenSplashAdControllerImp.
        put("AdMob", "splash", "admob.splash.ADMobGenSplashAdControllerImp");
        put("AdMob", "banner", "admob.banner.ADMobGenBannerAdControllerImp");
        put("AdMob", "information", "admob.information.ADMobGenInformationAdControllerImp");
        put("AdMob", "interstitial", "admob.interstitial.ADMobGenInterstitialAdControllerImp");
        put("AdMob", "rewardvod", "admob.rewardvod.ADMobGenRewardVodAdControllerImp");
        put("AdMob", "fullscreenvod", "admob.fullscreenvod.ADMobGenFullScreenVodAdControllerImp");
        put("AdMob", "native", "admob.nativead.ADMobGenNativeAdControllerImp");
        put("AdMob", "nativeunified", "admob.nativead.ADMobGenNativeUnifiedAdControllerImp");
        put("AdMob", "extnative", "admob.nativead.ADMobGenExtNativeAdControllerImp");
        put("AdMob", "aggregatereward", "admob.reward.ADMobGenAggregateRewardAdControllerImp");
        put("AdMob", "sdkinit", "admob.SdkInitImp");

        // gdt has seven entries and no native, extnative, aggregatereward, drawvod or sdkinit, so
        // those getters return null for gdt.
        put("gdt", "splash", "gdt.splash.ADMobGenSplashAdControllerImp");
        put("gdt", "banner", "gdt.banner.ADMobGenBannerAdControllerImp");
        put("gdt", "information", "gdt.information.ADMobGenInformationAdControllerImp");
        put("gdt", "interstitial", "gdt.interstitial.ADMobGenInterstitialAdControllerImp");
        put("gdt", "rewardvod", "gdt.rewardvod.ADMobGenRewardVodAdControllerImp");
        put("gdt", "fullscreenvod", "gdt.fullscreenvod.ADMobGenFullScreenVodAdControllerImp");
        put("gdt", "nativeunified", "gdt.nativead.ADMobGenNativeUnifiedAdControllerImp");

        // toutiao has nine entries but no splash, extnative or aggregatereward. Its information
        // controller lives in the information2 package, and it is the only platform with drawvod.
        put("toutiao", "banner", "toutiao.banner.ADMobGenBannerAdControllerImp");
        put("toutiao", "information", "toutiao.information2.ADMobGenInformationAdControllerImp");
        put("toutiao", "interstitial", "toutiao.interstitial.ADMobGenInterstitialAdControllerImp");
        put("toutiao", "rewardvod", "toutiao.rewardvod.ADMobGenRewardVodAdControllerImp");
        put("toutiao", "fullscreenvod", "toutiao.fullscreenvod.ADMobGenFullScreenVodAdControllerImp");
        put("toutiao", "native", "toutiao.nativead.ADMobGenNativeAdControllerImp");
        put("toutiao", "nativeunified", "toutiao.nativead.ADMobGenNativeUnifiedAdControllerImp");
        put("toutiao", "drawvod", "toutiao.drawvod.ADMobGenDrawVodControllerImp");
        put("toutiao", "sdkinit", "toutiao.SdkInitImp");
    }

    /**
     * The key format platform/type must match get exactly. Registering the same pair twice keeps
     * the later class name, because HashMap overwrites.
     */
    private static void put(String platform, String type, String className) {
        CONTROLLERS.put(platform + "/" + type, PKG + className);
    }

    /**
     * Returns null for an unregistered pair, for example get("gdt", "drawvod") or a differently
     * cased platform such as "GDT". A null platform becomes the key "null/splash", which is
     * absent, so it also gives null.
     */
    private static String get(String platform, String type) {
        return CONTROLLERS.get(platform + "/" + type);
    }

    /**
     * 类不存在或创建失败时返回null
     */
    public static Object newInstance(String className) {
        // A null name comes from an unregistered pair. The method returns early rather than
        // relying on the catch below.
        if (className == null) {
            return null;
        }
        try {
            // Requires a public no-argument constructor. Throwable is caught, so a class absent
            // from the classpath, a failing constructor or an error in a static initializer all
            // become null instead of propagating.
            return Class.forName(className).newInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Each typed getter is just get(platform, type). Its result is either a class name for
     * newInstance or null when the platform lacks that type.
     */
    public static String getSplashControllerName(String platform) {
        return get(platform, "splash");
    }

    public static String getBannerControllerName(String platform) {
        return get(platform, "banner");
    }

    public static String getInformationControllerName(String platform) {
        return get(platform, "information");
    }

    public static String getInterstitialControllerName(String platform) {
        return get(platform, "interstitial");
    }

    public static String getRewardVodControllerName(String platform) {
        return get(platform, "rewardvod");
    }

    public static String getFullScreenVodControllerName(String platform) {
        return get(platform, "fullscreenvod");
    }

    public static String getNativeControllerName(String platform) {
        return get(platform, "native");
    }

    public static String getNativeUnifiedControllerName(String platform) {
        return get(platform, "nativeunified");
    }

    public static String getDrawVodControllerName(String platform) {
        return get(platform, "drawvod");
    }

    public static String getAggregateRewardControllerName(String platform) {
        return get(platform, "aggregatereward");
    }

    public static String getExtNativeControllerName(String platform) {
        return get(platform, "extnative");
    }

    /**
     * 平台的 ISdkInit 实现类
     */
    public static String getSdkInitName(String platform) {
        return get(platform, "sdkinit");
    }

    /**
     * 导入广点通时，原生自渲染容器的子控件必须是广点通的容器类
     */
    public static String getControllerClassName() {
        // Unlike the other getters, this returns a constant that does not depend on the map or a
        // platform. It matches the check in GdtNativeUnifiedAd.registerViewForInteraction, which
        // binds only when the container's first child is an instance of this class.
        return "com.qq.e.ads.nativ.widget.NativeAdContainer";
    }
}
