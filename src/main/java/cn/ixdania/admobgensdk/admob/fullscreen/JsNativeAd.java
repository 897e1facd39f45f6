/*
 * Adapts a native ad for a JavaScript-driven caller. The text and image getters read the native ad
 * and fall back to empty values, while jsNativeAdClick and jsNativeAdExposure report a direct
 * click or exposure to it and notify the listener. When a container is registered instead, an
 * ExposureCheck watches it after the given delay and calls checkExposure, which reports exposure
 * once the check passes and then stops watching. Clicks on the container go through a
 * SingleClickListener to adClick and the listener. On the direct paths, listeners of the ext
 * subtype also receive the request params.
 */
package cn.ixdania.admobgensdk.admob.fullscreen;

import zalverio.library.ad.model.IAdmNativeAd;

import android.view.View;
import android.view.ViewGroup;

import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenExtNativeListener;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.entity.IADMobGenJsNativeAd;
import cn.ixdania.admobgensdk.entity.NativeExtRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * JsSdk原生广告
 */
public class JsNativeAd implements IADMobGenJsNativeAd {
    private final IAdmNativeAd nativeAd;
    private final ADMobGenNativeListener listener;
    private final NativeExtRequestParams extParams;
    /**
     * Created with the field so its callback can reach checkExposure on this instance; the delay
     * is applied in the constructor.
     */
    private ExposureCheck exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
        @Override
        public void onExposureCheck() {
            checkExposure();
        }
    });
    /**
     * Set by registerViewForInteraction; checkExposure measures this view and detaches the watcher
     * from it.
     */
    private ViewGroup container;

    public JsNativeAd(long delayTime, IAdmNativeAd nativeAd, NativeExtRequestParams extParams, ADMobGenNativeListener listener) {
        this.nativeAd = nativeAd;
        this.extParams = extParams;
        this.listener = listener;
        exposureCheck.setDelayTime(delayTime);
    }

    @Override
    public String getAdKey() {
        // The key comes from the request params when they are present, otherwise from the native
        // ad, otherwise it is empty; for example, null params with a non-null ad give
        // nativeAd.getKey().
        return extParams == null ? nativeAd == null ? "" : nativeAd.getKey() : extParams.getAdKey();
    }

    @Override
    public String getDescription() {
        return nativeAd == null ? "" : nativeAd.getContent();
    }

    @Override
    public String getImage() {
        return nativeAd == null ? "" : nativeAd.getImageUrl();
    }

    @Override
    public List<String> getImageList() {
        // With no ad this returns a new empty list rather than null, so callers can iterate over
        // it directly.
        return nativeAd == null ? new ArrayList<String>() : nativeAd.getImageList();
    }

    @Override
    public Object getNative() {
        return nativeAd;
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    @Override
    public void jsNativeAdClick(int downX, int downY, int upX, int upY, int width, int height,
                                int clickPointX, int clickPointY) {
        if (nativeAd == null) {
            return;
        }
        // The coordinates are passed unchanged to the native ad, which records the click itself.
        nativeAd.adDirectClick(downX, downY, upX, upY, width, height, clickPointX, clickPointY);
        if (listener != null) {
            // Ext listeners also receive the request params; plain listeners get only this ad.
            if (listener instanceof ADMobGenExtNativeListener) {
                ((ADMobGenExtNativeListener) listener).onADClick(extParams, this);
            } else {
                listener.onADClick(this);
            }
        }
    }

    @Override
    public void jsNativeAdExposure() {
        if (nativeAd == null) {
            return;
        }
        nativeAd.adDirectExposure();
        if (listener != null) {
            if (listener instanceof ADMobGenExtNativeListener) {
                ((ADMobGenExtNativeListener) listener).onADExposure(extParams, this);
            } else {
                listener.onADExposure(this);
            }
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup view, List<View> clickViews, List<View> creativeViews) {
        // Registration needs a container and non-empty click and creative lists, otherwise nothing
        // is bound and no exposure is watched; the lists are only checked here, and the click
        // handler goes on the container itself.
        if (nativeAd == null || view == null || clickViews == null || clickViews.isEmpty() || creativeViews == null || creativeViews.isEmpty()) {
            return;
        }
        container = view;
        // Watching starts only while no exposure has been recorded; once one has, any listener on
        // this container is detached instead.
        if (!exposureCheck.isExposured()) {
            exposureCheck.addViewChangedListener(container);
            try {
                // A failed redraw request is only logged, so registration still goes on to bind
                // the click handler.
                container.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exposureCheck.removeViewChangedListener(container);
        }
        //绑定点击事件
        view.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Container clicks call adClick with the tapped view and notify the listener with
                // this ad only, without request params.
                if (nativeAd != null) {
                    nativeAd.adClick(v);
                    if (listener != null) {
                        listener.onADClick(JsNativeAd.this);
                    }
                }
            }
        });
    }


    /**
     * 曝光检测
     */
    private void checkExposure() {
        // Any exception during the check is logged and swallowed, because this runs inside the
        // ExposureCheck callback.
        try {
            if (container == null || nativeAd == null) {
                // Without a container or an ad there is nothing to measure, so the watcher is
                // detached; the container itself may be null here.
                exposureCheck.removeViewChangedListener(container);
                return;
            }
            boolean exposure = exposureCheck.checkExposure(container);
            if (!exposure) {
                return;
            }
            // The watcher is detached before reporting, so later view changes do not trigger
            // further reports from this path.
            exposureCheck.removeViewChangedListener(container);
            nativeAd.adExposure(container);
            if (listener != null) {
                listener.onADExposure(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
