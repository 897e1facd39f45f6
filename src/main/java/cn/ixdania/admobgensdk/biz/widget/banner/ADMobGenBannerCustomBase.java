/*
 * Shows a self-rendered banner ad in a pooled WebView and reports exposure once. showAd takes a
 * WebView from WebViewPool, loads either an image-only page or the banner HTML, and registers with
 * ExposureCheck for view changes. Exposure is reported only after onRenderFinish has set rendered
 * and ExposureCheck judges the view exposed; the exposed flag and listener removal limit it to one
 * report. Clicks arrive through the top click layer and are forwarded while the ad is valid.
 */
package cn.ixdania.admobgensdk.biz.widget.banner;

import android.content.Context;
import android.view.View;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.biz.render.html.InformationAdHtml;
import cn.ixdania.admobgensdk.biz.widget.AdContainerView;
import cn.ixdania.admobgensdk.biz.widget.AdWebView;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

/**
 * 自渲染横幅的基类：用WebView展示，渲染完成并可见后上报一次曝光
 */
public abstract class ADMobGenBannerCustomBase<T> extends AdContainerView<T, ADMobGenBannerView, ADMobGenBannerAdListener> {
    /**
     * Set by onRenderFinish; until it is true, checkExposure never reports.
     */
    public boolean rendered;
    /**
     * Once true, every later check only unregisters and returns.
     */
    public boolean exposed;
    /**
     * Set to null by destroy; checkExposure and showAd test for null before using it.
     */
    public ExposureCheck exposureCheck;

    public ADMobGenBannerCustomBase(Context context) {
        super(context);
        exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
            @Override
            public void onExposureCheck() {
                checkExposure();
            }
        });
        exposureCheck.setCheckFouces(false);
        topClickView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clicks are ignored while the ad is invalid or has no data.
                if (isAdValid() && getData() != null) {
                    clickAdImp(v);
                    // clickAdImp runs for every accepted click, but the listener's onADClick is
                    // skipped when customClick returns true.
                    if (getAdMobGenAdListener() != null && !customClick()) {
                        getAdMobGenAdListener().onADClick();
                    }
                }
            }
        });
    }

    /**
     * Reached both from ExposureCheck callbacks and from onRenderFinish, so exposure is reported
     * by whichever of rendering or visibility comes last.
     */
    private void checkExposure() {
        if (exposureCheck == null) {
            return;
        }
        // A destroyed or already exposed view unregisters itself and stops.
        if (destroyed || exposed) {
            exposureCheck.removeViewChangedListener(this);
            return;
        }
        if (rendered && isAdValid() && exposureCheck.checkExposure(this)) {
            // The flag is set and the listener removed before reporting, so any later check
            // returns early.
            exposed = true;
            exposureCheck.removeViewChangedListener(this);
            exposureImp();
            // onADExposure is skipped when customExposure returns true, but exposureImp has
            // already run.
            if (getAdMobGenAdListener() != null && !customExposure()) {
                getAdMobGenAdListener().onADExposure();
            }
        }
    }

    @Override
    public void onRenderFinish() {
        super.onRenderFinish();
        rendered = true;
        checkExposure();
    }

    @Override
    public void showAd() {
        if (!isAdValid() || getData() == null || getADMobGenAdData() == null) {
            return;
        }
        AdWebView webView = WebViewPool.getInstance().obtainView(getContext(), getAdMobGenAd().getKey(), 1, true, this, true);
        // A null view from the pool aborts before any exposure registration.
        if (webView == null) {
            return;
        }
        ADMobGenAdData data = getADMobGenAdData();
        // Image-only data gets a full-width image page with zero radius; otherwise the banner
        // layout uses the icon URL and falls back to the main image when there is no icon.
        String html = data.isOnlyImage() ? webView.getImageContent(data.getImageUrl(), 0)
                : InformationAdHtml.buildBannerHtml(data.getImageUrl(), data.getIconUrl() == null ? data.getImageUrl() : data.getIconUrl(),
                new InformationAdStyle().buildTwoImageTwoText(), getPlatform(), data.getDesc(), data.getTitle());
        loadWebView(webView, html);
        // Registration happens after the load starts, and rendered stays false until
        // onRenderFinish, so early visibility checks do not report.
        if (exposureCheck != null) {
            exposureCheck.addViewChangedListener(this);
        }
    }

    @Override
    public void destroy() {
        // Unregistered and set to null before super.destroy, so later callbacks find exposureCheck
        // null and return.
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
            exposureCheck = null;
        }
        super.destroy();
    }
}
