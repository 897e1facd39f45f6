/*
 * Adapts GDT unified interstitial callbacks into ADMobGenInterstitialAdListener events.
 * setInterstitialAd must be called before onADReceive, which wraps the stored ad in a
 * GdtInterstitialAd. Exposure, click and close are forwarded only once that wrapper exists. A
 * failure is reported once and then clears the listener, and release() also releases the wrapper.
 * Video-cached, opened and leave-application events are not forwarded.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.gdt.ad.GdtInterstitialAd;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏广告回调接口
 */
public class InterstitialListenerAdapter implements UnifiedInterstitialADListener {

    public ADMobGenInterstitialAdListener listener;

    public UnifiedInterstitialAD interstitialAd;

    public GdtInterstitialAd ad;

    public InterstitialListenerAdapter(ADMobGenInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInterstitialAd(UnifiedInterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onADReceive() {
        if (listener != null && interstitialAd != null) {
            // The wrapper is built from the SDK ad alone and kept for the later exposure, click
            // and close events.
            ad = new GdtInterstitialAd(interstitialAd);
            listener.onADReceive(ad);
        }
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onNoAD(AdError adError) {
        // The code and the message are joined with no separator, so code 100 with text "x" becomes
        // "100x".
        notifyFail(adError.getErrorCode() + "" + adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        if (listener != null && ad != null) {
            listener.onADExposure(ad);
        }
    }

    @Override
    public void onADClicked() {
        if (listener != null && ad != null) {
            listener.onADClick(ad);
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        if (listener != null && ad != null) {
            listener.onADClose(ad);
        }
    }

    private void notifyFail(String msg) {
        if (listener != null) {
            listener.onADFailed(msg);
            // Clearing the listener turns every later event into a no-op, so a failed load reports
            // nothing else.
            listener = null;
        }
    }

    public void release() {
        listener = null;
        // The wrapper is released as well as dereferenced, so the adapter gives up everything it
        // built.
        interstitialAd = null;
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
