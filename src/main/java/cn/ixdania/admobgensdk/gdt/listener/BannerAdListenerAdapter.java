/*
 * Forwards banner events from the GDT unified banner listener to an ADMobGenBannerAdListener,
 * mapping each event onto the SDK's own method names. Every forwarded callback checks the listener
 * for null, so once release() clears it, later events are dropped silently. Leave-application and
 * overlay events are not forwarded.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通Banner广告事件回调接口
 */
public class BannerAdListenerAdapter implements UnifiedBannerADListener {

    public ADMobGenBannerAdListener listener;

    public BannerAdListenerAdapter(ADMobGenBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADExposure() {
        if (listener != null) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADClosed() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onADClick();
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onNoAD(AdError errorInfo) {
        if (listener != null) {
            // A null AdError still produces a failure report, using the fixed empty-data message
            // in place of the SDK error text.
            listener.onADFailed(errorInfo == null ? "广告数据为空" : errorInfo.getErrorMsg());
        }
    }

    @Override
    public void onADReceive() {
        if (listener != null) {
            listener.onADReceiv();
        }
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADCloseOverlay() {

    }

    public void release(){
        // Only the listener reference is dropped; the wrapped GDT banner is not touched here.
        listener = null;
    }
}
