/*
 * Wraps a Toutiao express interstitial ad and lets it be shown at most once. It never reports
 * expiry, and release drops the SDK ad so later show calls do nothing.
 */
package cn.ixdania.admobgensdk.toutiao.ads;

import android.app.Activity;

import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class ToutiaoInterstitial implements IADMobGenInterstitial {

    public boolean shown;
    public TTNativeExpressAd expressAd;

    public ToutiaoInterstitial(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        return false;
    }

    @Override
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || expressAd == null || hasShown() || hasExpired()) {
            return;
        }
        // Marked before the SDK call, so any later call to show returns early.
        shown = true;
        expressAd.showInteractionExpressAd(activity);
    }

    public void release() {
        expressAd = null;
    }
}
