/*
 * Wraps the first template feed ad of a load result in an ExpressInformationView and gives it to
 * the callback. The handler is passed to the view and also carries failure notices, so onADFailed
 * runs on the handler's thread. Failure and destroy both clear the callback, so later results are
 * ignored.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.os.Handler;

import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.toutiao.ads.ExpressInformationView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 头条模板信息流加载回调，结果包装为 ExpressInformationView
 */
public class NativeExpressAdWrapper implements TTAdNative.NativeExpressAdListener {
    /**
     * May be null. Failures are then reported at once on the thread that called onError.
     */
    public final Handler handler;
    public IADMobGenInformationAdCallBack callBack;
    public ExpressInformationView informationView;

    public NativeExpressAdWrapper(Handler handler, IADMobGenInformationAdCallBack callBack) {
        this.handler = handler;
        this.callBack = callBack;
    }

    @Override
    public void onError(final int code, final String message) {
        if (callBack == null) {
            return;
        }
        // The callback is captured and the field cleared before posting. A second onError, or a
        // load result arriving before the post runs, then finds null and reports nothing.
        final IADMobGenInformationAdCallBack target = callBack;
        callBack = null;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                target.onADFailed("错误码是 " + code + " , " + message);
            }
        };
        if (handler != null) {
            handler.post(notify);
        } else {
            notify.run();
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        if (callBack == null) {
            return;
        }
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            onError(-1, "广告数据为空");
            return;
        }
        informationView = new ExpressInformationView(handler, ads.get(0), callBack);
        // Unlike failures, receipt is reported directly on the calling thread, not through the
        // handler.
        callBack.onADReceiv(informationView);
    }

    public void destroy() {
        callBack = null;
        if (informationView != null) {
            informationView.destroy();
            informationView = null;
        }
    }
}
