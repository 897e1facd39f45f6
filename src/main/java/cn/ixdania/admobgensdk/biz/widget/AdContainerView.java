/*
 * Base view that hosts an ad's HTML in an AdWebView beneath a transparent overlay FrameLayout. The
 * constructor adds the overlay first; loadWebView later inserts the web view at index 0 so it sits
 * behind the overlay, and registers this container as the web view's event listener. Subclasses
 * supply the ad data, ad object, listener and platform, and isAdValid and isListenerReady combine
 * this view's destroyed flag with the ad's own state.
 */
package cn.ixdania.admobgensdk.biz.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.entity.ADMobGenAdData;

public abstract class AdContainerView<T, E extends IADMobGenAd, R extends ADMobGenAdListener> extends RelativeLayout implements AdWebView.WebEventListener {

    public boolean destroyed;
    public FrameLayout topClickView;

    public AdContainerView(Context context) {
        this(context, true);
    }

    /**
     * newLayoutParam true makes the overlay fill the container; false sizes it to the top and
     * bottom of the sibling whose id is admobgensdk_web_id. Blocking descendant focus keeps the
     * web view and overlay from taking focus.
     */
    public AdContainerView(Context context, boolean newLayoutParam) {
        super(context);

        initTopClickView(newLayoutParam);

        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    private void initTopClickView(boolean newLayoutParam) {
        try {
            topClickView = new FrameLayout(getContext());
            topClickView.setId(cn.ixdania.admobgensdk.R.id.admobgensdk_top_click_id);
            if (newLayoutParam) {
                topClickView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                LayoutParams topClickViewLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topClickViewLp.addRule(ALIGN_TOP, cn.ixdania.admobgensdk.R.id.admobgensdk_web_id);
                topClickViewLp.addRule(ALIGN_BOTTOM, cn.ixdania.admobgensdk.R.id.admobgensdk_web_id);
                topClickView.setLayoutParams(topClickViewLp);
            }
            addView(topClickView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdValid() {
        return !destroyed && getAdMobGenAd() != null && !getAdMobGenAd().isDestroy();
    }

    /**
     * Index 0 puts the web view first in drawing order, so the overlay added in the constructor
     * stays on top of it.
     */
    private void attachWebView(AdWebView webView, String html) {
        if (null != webView && html != null) {
            {
                webView.setADMobGenWebListener(this);
                addView(webView, 0);
                webView.loadHtml(html);
            }
        }
    }

    /**
     * Does nothing for a null view or null html, and also when the web view already belongs to
     * this container, so it is not loaded again. A web view held by another parent is removed from
     * it first, because Android refuses to add a view that still has a parent. Exceptions are
     * printed, not thrown.
     */
    public void loadWebView(AdWebView webView, String html) {
        if (null != webView && html != null) {
            try {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    if (parent != this) {
                        ViewGroup parentGroup = (ViewGroup) parent;
                        parentGroup.removeView(webView);

                        attachWebView(webView, html);
                    }
                } else {
                    attachWebView(webView, html);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRenderFinish() {
    }

    public boolean isListenerReady() {
        return isAdValid() && getAdMobGenAdListener() != null;
    }

    public abstract void showAd();

    public abstract void exposureImp();

    public abstract void clickAdImp(View rootView);

    public abstract T getData();

    public abstract ADMobGenAdData getADMobGenAdData();

    public abstract E getAdMobGenAd();

    public abstract R getAdMobGenAdListener();

    public abstract String getPlatform();

    public boolean customExposure() {
        return false;
    }

    public boolean customClick() {
        return false;
    }

    /**
     * Sets the flag that isAdValid checks and removes every child, including the overlay and any
     * web view.
     */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public FrameLayout getTopClickView() {
        return topClickView;
    }
}
