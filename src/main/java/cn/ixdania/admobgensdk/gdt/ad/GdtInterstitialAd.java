/*
 * Wraps a gdt UnifiedInterstitialAD so it is shown at most once. show marks it shown after calling
 * the SDK, and release drops the ad so later shows do nothing.
 */
package cn.ixdania.admobgensdk.gdt.ad;

import android.app.Activity;

import cn.ixdania.admobgensdk.entity.IADMobGenInterstitial;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 广点通插屏广告对象
 */
public class GdtInterstitialAd implements IADMobGenInterstitial {
    public UnifiedInterstitialAD interstitialAd;
    public boolean shown;

    public GdtInterstitialAd(UnifiedInterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }

    @Override
    public boolean hasExpired() {
        // Always false, because no expiry is tracked.
        return false;
    }

    @Override
    public void show(Activity activity) {
        if (activity == null || interstitialAd == null || hasShown()) {
            return;
        }
        interstitialAd.show(activity);
        shown = true;
    }

    public void release() {
        interstitialAd = null;
    }
}
