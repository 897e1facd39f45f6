/*
 * Takes TTAdNative splash load results and shows the ad. On success it adds the SDK's splash view
 * to the given container, wires interaction callbacks to the ADMobGenSplashAdListener, then
 * reports onADReceiv. Errors, timeouts and a missing ad or container all go through notifyFailed,
 * which reports once and drops the listener. release clears both the listener and the container,
 * so later callbacks do nothing.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.view.View;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 开屏广告加载回调和展示监听实现
 */

public class SplashAdListenerImp implements TTAdNative.SplashAdListener {

    public ADMobGenSplashAdListener adListener;
    /**
     * Set by the first onAdShow, so onADExposure fires at most once per instance even if show is
     * reported again.
     */
    public boolean exposed;
    public RelativeLayout container;

    public SplashAdListenerImp(RelativeLayout container, ADMobGenSplashAdListener adListener) {
        this.adListener = adListener;
        this.container = container;
    }

    @Override
    public void onError(int code, String msg) {
        notifyFailed("错误码是 " + code + " , " + msg);
    }

    @Override
    public void onTimeout() {
        notifyFailed("广告获取超时");
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {

        if (null == ttSplashAd) {
            notifyFailed("广告数据为空");
            return;
        }

        if (null == container) {
            notifyFailed("广告视图为空");
            return;
        }

        // With no listener attached, the ad is dropped without adding its view.
        if (isListenerAttached()) {
            try {
                // 交互类型 4 为下载类广告，绑定下载监听
                if (ttSplashAd.getInteractionType() == 4) {
                    bindDownloadListener(ttSplashAd);
                }
                ttSplashAd.setNotAllowSdkCountdown();

                // The view is added before the interaction listener is set.
                container.addView(ttSplashAd.getSplashView());

                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (hasListener()) {
                            getListener().onADClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (hasListener()) {
                            if (!isExposed()) {
                                setExposed(true);
                                getListener().onADExposure();
                            }
                        }
                    }

                    // Skip and time-over both map to onAdClose, so the listener cannot tell them
                    // apart.
                    @Override
                    public void onAdSkip() {
                        if (hasListener()) {
                            getListener().onAdClose();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (hasListener()) {
                            getListener().onAdClose();
                        }
                    }
                });
            } catch (Exception e) {
                // The exception is only printed; onADReceiv below still runs even if the view was
                // never added.
                e.printStackTrace();
            }
        } else {
            return;
        }

        if (isListenerAttached()) {
            adListener.onADReceiv();
        }
    }

    private boolean isExposed() {
        return exposed;
    }

    private void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    private boolean hasListener() {
        return isListenerAttached();
    }

    private boolean isListenerAttached() {
        return adListener != null;
    }

    private ADMobGenSplashAdListener getListener() {
        return adListener;
    }

    private void bindDownloadListener(TTSplashAd ad) {
        AdDownloadListener adDownloadListener = new AdDownloadListener();
        ad.setDownloadListener(adDownloadListener);
    }

    /**
     * 释放对象引用
     */
    public void release() {
        // exposed is left as it is.
        adListener = null;
        container = null;
    }

    /**
     * 开屏广告失败，通知业务层失败，并解除对Listener的引用
     */
    private void notifyFailed(String msg) {
        // Nulling the listener turns later failures and onADReceiv into no-ops, so only the first
        // failure is reported.
        if (isListenerAttached()) {
            adListener.onADFailed(msg);
            adListener = null;
        }
    }

}
