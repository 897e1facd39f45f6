/*
 * Serves as the toutiao express-ad load listener for one banner. When ads arrive, it keeps the
 * first one, optionally sets the slide interval, wires the click, exposure, render and dislike
 * callbacks, and then renders. A successful render replaces the container's contents with the ad
 * view. Every failure path goes through notifyFailed, which drops the listener so later callbacks
 * are ignored.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 头条模板横幅：渲染成功后放入容器，轮询时间（秒）大于0时由头条轮播
 */
public class BannerAdLoader implements TTAdNative.NativeExpressAdListener {
    public Activity activity;
    public RelativeLayout container;
    public final int refreshTime;
    public ADMobGenBannerAdListener listener;
    public TTNativeExpressAd expressAd;
    /**
     * Ensures onADExposure fires only once per loader, even if onAdShow repeats.
     */
    public boolean exposed;

    public BannerAdLoader(Activity activity, RelativeLayout container, int refreshTime, ADMobGenBannerAdListener listener) {
        this.activity = activity;
        this.container = container;
        this.refreshTime = refreshTime;
        this.listener = listener;
    }

    @Override
    public void onError(int code, String message) {
        notifyFailed("错误码是 " + code + " , " + message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A listener already cleared by a failure or by release means the result is dropped
        // without rendering.
        if (listener == null) {
            return;
        }
        // Only the first ad is used. An empty list or a null first element counts as a failure.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            notifyFailed("广告数据为空");
            return;
        }
        expressAd = ads.get(0);
        // Seconds are converted to milliseconds, for example 30 becomes 30000. A value of 0 or
        // less skips the call.
        if (refreshTime > 0) {
            expressAd.setSlideIntervalTime(refreshTime * 1000);
        }
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null && !exposed) {
                    exposed = true;
                    listener.onADExposure();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                notifyFailed("渲染失败 : " + code + " , " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Ignored after a failure or release. Otherwise the previous banner view is
                // removed so the container holds only this one, sized to match its parent.
                if (listener != null && container != null) {
                    container.removeAllViews();
                    container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    listener.onADReceiv();
                }
            }
        });
        if (activity != null) {
            // The dislike callback needs an Activity, so without one no close handling is
            // installed.
            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    if (container != null) {
                        container.removeAllViews();
                    }
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
        // Must follow the listener setup, because render success and failure arrive through the
        // interaction listener set above.
        expressAd.render();
    }

    /**
     * One-shot: the listener is cleared after the first failure. A load error followed by a render
     * error therefore reports once, and any later click or render success is ignored.
     */
    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onADFailed(msg);
            listener = null;
        }
    }

    /**
     * Clears the references, then destroys the ad. A second call finds expressAd null and only
     * repeats the null assignments.
     */
    public void release() {
        listener = null;
        container = null;
        activity = null;
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }
}
