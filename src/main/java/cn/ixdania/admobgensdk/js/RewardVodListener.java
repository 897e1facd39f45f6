/*
 * Connects one rewarded video, identified by the adKey given at construction, to JavaScript
 * through JsBridge. onADReceiv stores the loaded video and sends {"type":1,"adKey":...} to the
 * bridge, and the page then calls showRewardVod with the same key to play it. Exposure, reward,
 * click, close and failure are forwarded to the bridge tagged with this adKey, and release
 * detaches both the bridge and the video.
 */
package cn.ixdania.admobgensdk.js;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenRewardVodAdListener;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVodListener extends SimpleADMobGenRewardVodAdListener {
    public IADMobGenRewardVod rewardVod;
    public JsBridge bridge;
    public final String adKey;

    public RewardVodListener(String adKey, JsBridge bridge) {
        this.adKey = adKey;
        this.bridge = bridge;
    }

    /**
     * Does nothing for a different key or before a video has loaded. A video that was already
     * shown or has expired gets a toast instead of playing, and exceptions are printed and
     * swallowed.
     */
    public void showRewardVod(Activity activity, String adKey) {
        try {
            if (null != adKey && adKey.equals(this.adKey) && null != rewardVod) {
                if (rewardVod.hasShown()) {
                    ADMobGenSDK.instance().toast("视频已经观看过了");
                } else if (rewardVod.hasExpired()) {
                    ADMobGenSDK.instance().toast("视频已经过期了");
                } else {
                    rewardVod.showRewardVideo(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onADReceiv(IADMobGenRewardVod rewardVod) {
        this.rewardVod = rewardVod;

        if (null != bridge) bridge.onAdLoaded(buildJson());
    }

    @Override
    public void onADExposure(IADMobGenRewardVod rewardVod) {
        if (null != bridge) bridge.onAdExposure(this.adKey);
    }

    /**
     * Caching and completion are not forwarded to the page.
     */
    @Override
    public void onVideoCached(IADMobGenRewardVod rewardVod) {
    }

    @Override
    public void onVideoComplete(IADMobGenRewardVod rewardVod) {
    }

    @Override
    public void onReward(IADMobGenRewardVod rewardVod) {
        if (null != bridge) bridge.onAdReward(this.adKey);
    }

    @Override
    public void onADClick(IADMobGenRewardVod rewardVod) {
        if (null != bridge) bridge.onAdClick(this.adKey);
    }

    @Override
    public void onADClose(IADMobGenRewardVod rewardVod) {
        if (null != bridge) bridge.onAdClose(this.adKey);
    }

    @Override
    public void onADFailed(String reson) {
        if (null != bridge) bridge.onAdFailed(this.adKey, reson);
    }

    private String buildJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", 1);
            jo.put("adKey", this.adKey);

            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void release() {
        bridge = null;

        rewardVod = null;
    }
}
