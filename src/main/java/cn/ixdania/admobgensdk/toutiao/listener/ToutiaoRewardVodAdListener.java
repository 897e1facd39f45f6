/*
 * Wraps a loaded reward video in a WMRewardVod bound to the callback, reports it, and later
 * forwards the cache notice for the same object. A reported failure or release clears the
 * callback, and release also drops the wrapper, so neither notice is delivered afterwards.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.toutiao.rewardvod.WMRewardVod;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 头条激励视频加载回调，结果包装为 WMRewardVod
 */
public class ToutiaoRewardVodAdListener implements TTAdNative.RewardVideoAdListener {
    public IADMobGenRewardVodAdCallBack callBack;
    public WMRewardVod rewardVod;

    public ToutiaoRewardVodAdListener(IADMobGenRewardVodAdCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onError(int code, String message) {
        if (callBack != null) {
            callBack.onADFailed("错误码是 " + code + " , " + message);
            callBack = null;
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        if (callBack == null) {
            return;
        }
        if (ad == null) {
            onError(-1, "广告数据为空");
            return;
        }
        rewardVod = new WMRewardVod();
        // The SDK ad and callback are attached before onADReceiv, so the receiver gets a wrapper
        // that already holds both.
        rewardVod.setTTRewardVideoAd(ad, callBack);
        callBack.onADReceiv(rewardVod);
    }

    @Override
    public void onRewardVideoCached() {
        // Needs a prior successful load, because the cache notice forwards the stored wrapper.
        if (callBack != null && rewardVod != null) {
            callBack.onVideoCached(rewardVod);
        }
    }

    public void release() {
        callBack = null;
        rewardVod = null;
    }
}
