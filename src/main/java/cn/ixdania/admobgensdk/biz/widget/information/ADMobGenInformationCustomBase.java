/*
 * Base container for feed ads that shows the ad as HTML in a pooled WebView. render or showAd
 * takes a WebView for the ad's key and builds HTML once from the ad data and the layout type, then
 * loads it. onRenderFinish then marks the ad rendered, reports render success, repairs a zero-size
 * WebView and checks exposure. Exposure is reported at most once and only after rendering, through
 * an ExposureCheck listener that showAd registers and that detach, destroy or the first report
 * removes. A click first checks exposure, then records the click and notifies the callback unless
 * the subclass handles it.
 */
package cn.ixdania.admobgensdk.biz.widget.information;

import android.content.Context;
import android.view.View;

import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.biz.render.html.InformationAdHtml;
import cn.ixdania.admobgensdk.biz.widget.AdContainerView;
import cn.ixdania.admobgensdk.biz.widget.AdWebView;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

import java.util.List;

/**
 * 信息流基类（不区分模板，普通，大图）
 */
public abstract class ADMobGenInformationCustomBase<T> extends AdContainerView<T, ADMobGenInformation, ADMobGenInformationAdListener> {

    public boolean autoShow = true;//为false时表示已调用过showAd，重新添加到window时会再次显示

    public ExposureCheck exposureCheck;

    /**
     * Built on the first showAd that has to load a WebView, then reused; destroy clears it.
     */
    public String htmlData;
    public boolean attached;//是否添加到了window，当为true时，渲染完成后会修复webView的位置
    public boolean rendered;//是否渲染完成
    /**
     * Set when exposure is reported, so checkExposure never reports twice even if ExposureCheck
     * calls back again.
     */
    public boolean exposureReported;

    public ADMobGenInformationCustomBase(Context context) {
        super(context, false);
        // Exposure needs at least 20dp visible in each direction; at density 3 that is 60px.
        int exposureSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
            @Override
            public void onExposureCheck() {
                checkExposure();
            }
        });
        exposureCheck.setMinWidth(exposureSize);
        exposureCheck.setMinHeight(exposureSize);

        topClickView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clicks on an invalid ad or on one without data are ignored entirely.
                if (isAdValid() && getData() != null) {
                    // Checking first lets a clicked ad that passes the visibility test report its
                    // exposure before the click.
                    checkExposure();
                    clickAdImp(ADMobGenInformationCustomBase.this);
                    if (getAdCallBack() != null) {
                        // If customClick returns true the default onADClick is skipped; clickAdImp
                        // runs either way.
                        if (!customClick()) {
                            getAdCallBack().onADClick();
                        }
                    }
                }
            }
        });
    }

    //检测广告曝光
    private void checkExposure() {
        if (exposureCheck == null) {
            return;
        }
        // Once the view is destroyed or the ad is already exposed, the listener is dropped so that
        // no more change events arrive.
        if (destroyed || exposureCheck.isExposured()) {
            exposureCheck.removeViewChangedListener(this);
            return;
        }

        // Nothing is reported before rendering; onRenderFinish checks again once rendered becomes
        // true.
        if (!exposureReported && rendered && isAdValid() && getData() != null && exposureCheck.checkExposure(this)) {
            exposureReported = true;
            exposureCheck.removeViewChangedListener(this);
            exposureImp();
            if (getAdCallBack() != null) {
                // As with clicks, customExposure returning true skips the default onADExposure
                // callback.
                if (!customExposure()) {
                    getAdCallBack().onADExposure();
                }
            }
        }
    }


    /**
     * 修复WebView
     */
    private void fixWebViewLayout() {
        //宽高都为0时重新请求WebView布局
        if (attached && rendered && getAdMobGenAd() != null && !getAdMobGenAd().isDestroy() && getAdMobGenAd().getExposureDelay() <= 0 && getWidth() <= 0 && getHeight() <= 0) {
            // Runs only when the view is attached and rendered, the ad is alive, there is no
            // exposure delay, and this container measures zero both ways. Only the first AdWebView
            // child is relaid out, and only if it is zero-sized too.
            try {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    if (view instanceof AdWebView) {
                        AdWebView webView = ((AdWebView) view);
                        if (webView.getWidth() <= 0 && webView.getHeight() <= 0) {
                            webView.requestLayout();
                        }
                        // The loop stops at the first AdWebView child whether or not it needed a
                        // layout.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getHtmlData() {
        if (getADMobGenAdData() != null) {
            ADMobGenAdData adMobGenAdData = getADMobGenAdData();
            String htmlData = null;
            // The type picks the InformationAdHtml builder; any value without a case, such as 0 or
            // 2, falls back to buildAdHtml.
            switch (getInformationAdType()) {
                case 1:
                    htmlData = InformationAdHtml.buildOneImageHtml(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                case 3:
                    htmlData = InformationAdHtml.buildOneImageHtmlAlt(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                case 4:
                    htmlData = InformationAdHtml.buildOneImageHtmlPlain(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                case 5:
                    htmlData = InformationAdHtml.buildCoverOnlyHtml(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl());
                    break;
                case 6:
                    htmlData = InformationAdHtml.buildImageOnlyHtml(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl());
                    break;
                case 10:
                    // Type 10 pads the image list to three entries and passes false as the first
                    // argument, since 11 == 10 is false; type 11 passes true and skips the
                    // padding.
                    padImageUrls(adMobGenAdData.getImageUrlList());
                    htmlData = InformationAdHtml.buildThreeImageHtml(11 == getInformationAdType(), adMobGenAdData.getImageUrl(), getAdStyle(), getPlatform(), adMobGenAdData.getImageUrlList(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                case 11:
                    htmlData = InformationAdHtml.buildThreeImageHtml(11 == getInformationAdType(), adMobGenAdData.getImageUrl(), getAdStyle(), getPlatform(), adMobGenAdData.getImageUrlList(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                case 12:
                    // When the ad has no icon URL, the main image URL is used as the icon.
                    htmlData = InformationAdHtml.buildBannerHtml(adMobGenAdData.getImageUrl(), adMobGenAdData.getIconUrl() == null ? adMobGenAdData.getImageUrl() : adMobGenAdData.getIconUrl(), getAdStyle(), getPlatform(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
                default:
                    htmlData = InformationAdHtml.buildAdHtml(getAdStyle(), getPlatform(), adMobGenAdData.getImageUrl(), adMobGenAdData.getDesc(), adMobGenAdData.getTitle());
                    break;
            }
            return htmlData;
        }
        return null;
    }

    /**
     * Lists of one or two URLs are filled to three by repeating the last one, so [a, b] becomes
     * [a, b, b]. Null, empty or longer lists stay as they are. The given list itself is changed.
     */
    private void padImageUrls(List<String> images) {
        try {
            if (images != null && images.size() > 0 && images.size() < 3) {
                String lastImage = images.get(images.size() - 1);
                int size = 3 - images.size();
                for (int i = 0; i < size; i++) {
                    images.add(lastImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract InformationAdStyle getAdStyle();

    public abstract IADMobGenInformationAdCallBack getAdCallBack();

    public abstract int getInformationAdType();

    @Override
    public ADMobGenInformationAdListener getAdMobGenAdListener() {
        // Returns null; this class sends its notifications through getAdCallBack instead.
        return null;
    }

    @Override
    public void destroy() {
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
            // Nulling the checker makes later checkExposure calls return at once and keeps showAd
            // from registering again.
            exposureCheck = null;
        }
        htmlData = null;
        super.destroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching after a showAd call, when autoShow is false, shows the ad again, which
        // reloads or repairs the WebView.
        attached = true;
        if (!autoShow) {
            showAd();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While detached, fixWebViewLayout does nothing; only showAd registers the exposure
        // listener again.
        attached = false;
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
        }
    }

    @Override
    public final void onRenderFinish() {
        super.onRenderFinish();
        // The guard makes the success callback, the layout repair and the first exposure check
        // happen once, even if rendering finishes again.
        if (!rendered) {
            rendered = true;
            if (isAdValid() && getAdCallBack() != null) {
                getAdCallBack().onADRenderSuccess();
            }
            fixWebViewLayout();
            // Every earlier exposure check was blocked while rendered was false, so this is the
            // first one that can pass.
            checkExposure();
        }
    }

    public final void render() {
        // Only the first call does anything, because showAd clears autoShow; later shows come
        // through onAttachedToWindow.
        if (!rendered && autoShow) {
            showAd();
        }
    }

    @Override
    public final void showAd() {
        if (getAdMobGenAd() != null && !getAdMobGenAd().isDestroy() && getData() != null) {
            try {
                autoShow = false;
                // The ad's exposure delay is set before registering, and an ad already counted as
                // exposed is not registered again.
                if (exposureCheck != null && !exposureCheck.isExposured()) {
                    exposureCheck.setDelayTime(getAdMobGenAd().getExposureDelay());
                    exposureCheck.addViewChangedListener(this);
                }

                AdWebView obtainView = WebViewPool.getInstance().obtainView(getContext(), getAdMobGenAd().getKey(), 5, false, this, true);
                // If the pooled WebView is already a child of this container, only its layout is
                // repaired; otherwise the HTML is loaded into it.
                if (obtainView == null || obtainView.getParent() == null || obtainView.getParent() != this) {
                    if (htmlData == null) {
                        htmlData = getHtmlData();
                    }
                    loadWebView(obtainView, htmlData);
                } else {
                    fixWebViewLayout();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
