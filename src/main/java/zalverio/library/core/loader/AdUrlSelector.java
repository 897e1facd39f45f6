/*
 * Maps an ad type name to the endpoint AdRequester should call. Startup, banner and information
 * types each have three candidates, and pickUrl chooses among them from the debug flag and the
 * configured environment. The two video types share one endpoint in every case, and unknown types
 * yield an empty string.
 */
package zalverio.library.core.loader;

import zalverio.library.config.SdkConfig;

/**
 * 广告地址接口选择器
 *
 */

public class AdUrlSelector {

    public static String selectUrl(boolean isDebug, String adType) {
        if ("STARTUP".equals(adType)) {
            return startupUrl(isDebug);
        } else if ("BANNER".equals(adType)) {
            return bannerUrl(isDebug);
        } else if ("INFORMATION".equals(adType)) {
            return informationUrl(isDebug);
        } else if ("REWARD_VIDEO".equals(adType)
                || "FULL_SCREEN_VIDEO".equals(adType)) {
            return rewardVideoUrl();
        }
        // An empty string, not null, comes back here; DefaultAdClient calls this only with the
        // five known types.
        return "";
    }


    public static String startupUrl(boolean isDebug) {
        return pickUrl(isDebug, "http://sspapi.acme.example/ad/reward/startup",
                "http://a.kitchen.example/public/getCommonStartUpAd.shtml",
                "http://203.0.113.10/goad/ad/data/startup");
    }

    public static String bannerUrl(boolean isDebug) {
        return pickUrl(isDebug, "http://sspapi.acme.example/ad/reward/banner",
                "http://a.kitchen.example/public/getCommonBannerAd.shtml",
                "http://203.0.113.10/goad/ad/data/banner");
    }
    public static String informationUrl(boolean isDebug) {
        return pickUrl(isDebug, "http://sspapi.acme.example/ad/reward/flow",
                "http://a.kitchen.example/public/getCommonInformationAd.shtml",
                "http://203.0.113.10/goad/ad/data/flow");
    }

    public static String rewardVideoUrl(){
        // The debug flag is fixed to false and all three candidates are identical, so the result
        // is the same in every environment.
        return pickUrl(false,"http://203.0.113.10/goad/ad/data/vod","http://203.0.113.10/goad/ad/data/vod","http://203.0.113.10/goad/ad/data/vod");
    }

    public static String pickUrl(boolean isDebug,
                                  String testUrl,
                                  String releaseUrl,
                                  String goUrl) {
        // The debug flag wins over the environment; environment 1 selects the release candidate,
        // and any other value falls through to the third.
        if (isDebug) {
            return testUrl;
        }
        if (SdkConfig.getInstance().getEnvironment() == 1) {
            return releaseUrl;
        }
        return goUrl;
    }
}
