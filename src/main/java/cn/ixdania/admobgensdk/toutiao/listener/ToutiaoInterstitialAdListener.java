/*
 * Loads a template interstitial from a load result. The first ad is wrapped, given interaction
 * hooks and rendered, and only a render success reports onADReceive. Load errors and render
 * failures share notifyFailed, which reports once and clears the listener. That silences the
 * dismiss, click, show and success hooks, which all check the listener. release clears the
 * listener before destroying the wrapper and the SDK ad.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.toutiao.ads.ToutiaoInterstitial;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 头条模板插屏加载回调：渲染成功后交出 ToutiaoInterstitial
 */
public class ToutiaoInterstitialAdListener implements TTAdNative.NativeExpressAdListener {
    public ADMobGenInterstitialAdListener listener;
    public TTNativeExpressAd expressAd;
    public ToutiaoInterstitial interstitial;
    /**
     * Set on the first onAdShow, so exposure is reported once even if the SDK reports the show
     * again.
     */
    public boolean exposed;

    public ToutiaoInterstitialAdListener(ADMobGenInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        notifyFailed("错误码是 " + code + " , " + message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (listener == null) {
            return;
        }
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            notifyFailed("广告数据为空");
            return;
        }
        // Kept so release can destroy it. Only the first ad of the list is used, and a null list,
        // empty list or null first entry fails.
        expressAd = ads.get(0);
        interstitial = new ToutiaoInterstitial(expressAd);
        // The hooks are attached before render is called, so the render outcome has somewhere to
        // go.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                if (listener != null) {
                    listener.onADClose(interstitial);
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onADClick(interstitial);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null && !exposed) {
                    exposed = true;
                    listener.onADExposure(interstitial);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure after a load error reports nothing, because notifyFailed has
                // already cleared the listener.
                notifyFailed("渲染失败 : " + code + " , " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (listener != null) {
                    listener.onADReceive(interstitial);
                }
            }
        });
        expressAd.render();
    }

    /**
     * Delivers only while the listener is set, then clears it, so the first failure is the only
     * one the caller sees.
     */
    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onADFailed(msg);
            listener = null;
        }
    }

    public void release() {
        // Clearing the listener first keeps hooks fired during destroy from reaching the caller.
        listener = null;
        if (interstitial != null) {
            interstitial.release();
            interstitial = null;
        }
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }
}
