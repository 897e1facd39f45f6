/*
 * Relays interaction events for a single native ad to an ADMobGenNativeUnifiedListener, passing
 * along the GdtNativeUnifiedAd it was built with. Exposure is reported at most once per instance,
 * while clicks are forwarded every time. Error and status-change events are ignored.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeUnifiedListener;
import cn.ixdania.admobgensdk.gdt.ad.GdtNativeUnifiedAd;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通原生广告单个广告交互监听类
 */
public class GdtNativeAdEventListener implements NativeADEventListener {

    public ADMobGenNativeUnifiedListener listener;

    public GdtNativeUnifiedAd ad;

    /**
     * Set on the first forwarded exposure and never reset, so repeated exposure callbacks from the
     * SDK are swallowed.
     */
    public boolean exposed;

    public GdtNativeAdEventListener(ADMobGenNativeUnifiedListener listener, GdtNativeUnifiedAd ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public void onADExposed() {
        if (listener != null && !exposed) {
            exposed = true;
            listener.onADExposure(ad);
        }
    }

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onADClick(ad);
        }
    }

    @Override
    public void onADError(AdError adError) {

    }

    @Override
    public void onADStatusChanged() {
    }

    public void release(){
        // After this both fields are null and every callback does nothing.
        ad = null;
        listener = null;
    }
}
