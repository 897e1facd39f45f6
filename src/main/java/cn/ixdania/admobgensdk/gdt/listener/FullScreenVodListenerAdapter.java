/*
 * Adapts GDT unified interstitial callbacks into full-screen video events on a
 * SimpleADMobGenFullScreenVodAdListener. setInterstitialAd must be called before the SDK reports
 * onADReceive, because that callback wraps the stored UnifiedInterstitialAD in a
 * GdtFullScreenVodAd. Every later event is delivered only while that wrapper exists. A failure is
 * reported once and then clears the listener, and release() tears down the wrapper as well.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import cn.ixdania.admobgensdk.ad.listener.SimpleADMobGenFullScreenVodAdListener;
import cn.ixdania.admobgensdk.gdt.ad.GdtFullScreenVodAd;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通全屏视频回调类
 */
public class FullScreenVodListenerAdapter implements UnifiedInterstitialADListener {

    public SimpleADMobGenFullScreenVodAdListener listener;

    public UnifiedInterstitialAD interstitialAd;

    public GdtFullScreenVodAd ad;

    public FullScreenVodListenerAdapter(SimpleADMobGenFullScreenVodAdListener listener) {
        this.listener = listener;
    }

    public void setInterstitialAd(UnifiedInterstitialAD interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onADReceive() {
        if(listener != null && interstitialAd != null){
            // The wrapper is created here and reused by the cached, exposure, click and close
            // events, so those events are dropped if the ad never arrived.
            ad = new GdtFullScreenVodAd(interstitialAd, listener);
            listener.onADReceive(ad);
        }
    }

    @Override
    public void onVideoCached() {
        if(listener != null && ad != null){
            listener.onVideoCached(ad);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // The code and the text are joined with no separator, so code 100 with text "x" gives
        // "100x".
        notifyFail(adError.getErrorCode()+""+adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        if(listener != null && ad != null){
            listener.onADExposure(ad);
        }
    }

    @Override
    public void onADClicked() {
        if(listener != null && ad != null){
            listener.onADClick(ad);
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        if(listener != null && ad != null){
            // The wrapper's skipped flag decides which of the two callbacks a close produces, so
            // each close reports exactly one of them.
            if(ad.isSkipped()){
                listener.onSkipVideo(ad);
            } else {
                listener.onADClose(ad);
            }
        }
    }

    private void notifyFail(String msg) {
        if (listener != null) {
            listener.onADFailed(msg);
            // Clearing the listener after the failure call turns every later event into a no-op,
            // so a failed load cannot also report receipt or clicks.
            listener = null;
        }
    }

    public void release() {
        // After release both the listener and the SDK ad are gone, so no later callback can reach
        // the listener.
        listener = null;
        interstitialAd = null;
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
