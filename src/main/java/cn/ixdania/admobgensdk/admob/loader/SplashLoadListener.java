/*
 * Waits for one splash ad result and shows it through a SplashAdCustom container, with a 3000 ms
 * timeout that reports failure if nothing arrives. The timeout runs on the main looper and is
 * cancelled by a success, by any failure and by release. Failure is reported at most once because
 * the listener is cleared afterwards, so a result arriving after the timeout is dropped.
 */
package cn.ixdania.admobgensdk.admob.loader;

import zalverio.library.ad.listener.AdLoadListener;
import zalverio.library.ad.model.IAdmNativeAd;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.admob.view.SplashAdCustom;

/**
 * 开屏广告的加载接口
 */
public class SplashLoadListener implements AdLoadListener {

    public RelativeLayout container;
    public IADMobGenAd ad;
    public ADMobGenSplashAdListener listener;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, whatever thread builds this
     * listener.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public SplashLoadListener(IADMobGenAd ad,
                              final RelativeLayout container,
                              ADMobGenSplashAdListener listener) {
        this.ad = ad;
        this.container = container;
        this.listener = listener;
        //超时取消
        if (null != handler) {
            // Armed in the constructor, so the 3000 ms count starts when the listener is created.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyFailed("获取开屏广告超时");
                }
            },3000);
        }
    }

    private void cancelTimeout() {
        if (null != handler) {
            // Removes every pending message on this handler and then nulls the field, so later
            // cancel calls do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onFailed(String error) {
        notifyFailed(error);
    }

    @Override
    public void onSuccess(IAdmNativeAd adObject) {
        cancelTimeout();
        if (null == listener){
            return;
        }
        if (adObject == null){
            notifyFailed("广告数据为空");
            return;
        }
        if (container == null || ad == null){
            notifyFailed("广告视图为空");
            return;
        }
        // Showing needs both a SplashAdCustom container and an ADMobGenSplashView ad; any other
        // pairing is treated as a missing view.
        if (container instanceof SplashAdCustom
                && ad instanceof ADMobGenSplashView) {
            ((SplashAdCustom) container).bindAndShow(
                    (ADMobGenSplashView) ad, adObject, listener);
            listener.onADReceiv();
            return;
        }
        notifyFailed("广告视图为空");
    }

    private void notifyFailed(String error) {
        cancelTimeout();
        if (null != listener) {
            listener.onADFailed(error);
            listener = null;
        }
    }

    public void release() {
        listener = null;
        container = null;
        ad = null;
        cancelTimeout();
    }

}
