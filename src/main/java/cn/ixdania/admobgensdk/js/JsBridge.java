/*
 * Callback contract for pushing ad events to a web page. Loaded ad data arrives as JSON, and later
 * events are identified by an ad key.
 */
package cn.ixdania.admobgensdk.js;

/**
 * 广告事件回传给网页
 */
public interface JsBridge {

    /**
     * @param json 广告数据，见 JsNativeAdListener、RewardVodListener 的 buildJson
     */
    void onAdLoaded(String json);

    void onAdExposure(String adKey);

    void onAdClick(String adKey);

    void onAdReward(String adKey);

    void onAdClose(String adKey);

    void onAdFailed(String adKey, String reason);
}
