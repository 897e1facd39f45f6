/*
 * Adapts GDT native express (feed) ad callbacks to an IADMobGenInformationAdCallBack. A load wraps
 * the first returned NativeExpressADView in a GdtNativeExpressAd, keeps it in the ad field and
 * reports it as received. Render, exposure, click and close events then go to the callback. No-ad
 * failures are delivered on the main thread, posted through the supplied Handler when the SDK
 * calls from another thread. release() clears the callback and destroys the kept ad, after which
 * every event is dropped.
 */
package cn.ixdania.admobgensdk.gdt.listener;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.gdt.ad.GdtNativeExpressAd;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通信息流广告回调接口
 */
public class InformationListenerAdapter implements NativeExpressAD.NativeExpressADListener {

    public IADMobGenInformationAdCallBack callback;

    public GdtNativeExpressAd ad;

    /**
     * Used only by onNoAD to move the failure report onto the main thread. If this is null and
     * onNoAD arrives off the main thread, the failure is not reported.
     */
    public final Handler handler;

    public InformationListenerAdapter(IADMobGenInformationAdCallBack callback, Handler mainHandler) {
        this.callback = callback;
        this.handler = mainHandler;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (hasCallback()) {
            // Only the first view is used and any further views in the list are ignored. An empty
            // list, or a null first entry, is reported as a failure with the empty-data message.
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                NativeExpressADView gdtAd = list.get(0);
                // The wrapper is given the callback's information object along with the SDK view.
                this.ad = new GdtNativeExpressAd(gdtAd, callback.getIadMobGenInformation());
                callback.onADReceiv(this.ad);
            } else {
                callback.onADFailed("广告数据为空");
            }
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        if (hasCallback()) {
            callback.onADRenderSuccess();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        Log.i("" , "gdt onRenderFail... ");
        if (hasCallback()) {
            // A render failure is forwarded only after a load has produced a wrapper, because the
            // failure callback takes that wrapper as its argument.
            if(ad != null){
                callback.onADRenderFailed(ad);
            }
        }
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        if (hasCallback()) {
            callback.onADExposure();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        if (hasCallback()) {
            callback.onADClick();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        if (hasCallback()) {
            callback.onADClose();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView view) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView view) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView view) {

    }

    @Override
    public void onNoAD(final AdError adError) {
        if (hasCallback()) {
            // 非主线程时切换到主线程回调
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // release() may have cleared the callback by then; nothing is delivered.
                            IADMobGenInformationAdCallBack cb = getCallback(InformationListenerAdapter.this);
                            if (cb != null) {
                                cb.onADFailed(adError == null ? "广告数据为空" : adError.getErrorMsg());
                            }
                        }
                    });
                }
            } else {
                // Already on the main thread, so the callback is called directly, using the same
                // null-error message rule as the posted path.
                callback.onADFailed(
                        adError == null ? "广告数据为空" : adError.getErrorMsg());
            }
        }
    }

    private boolean hasCallback() {
        return callback != null;
    }

    public void release(){
        callback = null;
        // The callback is cleared before destroy() runs, so nothing is delivered even if destroy
        // throws. Any exception from destroy is printed rather than propagated.
        try{
            if(ad != null){
                ad.destroy();
                ad = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The posted Runnable reads the callback through this accessor when it runs, so a release() in
     * between is seen.
     */
    public static IADMobGenInformationAdCallBack getCallback(InformationListenerAdapter adapter){
        return adapter.callback;
    }

}
