/*
 * Base for custom splash ad views that show the ad in a pooled WebView and report exposure at most
 * once. showAd loads image or HTML content, wires clicks on topClickView, and posts a 2-second
 * fallback that marks rendering finished. onRenderFinish and window-focus changes also attempt
 * exposure. exposeIfVisible proceeds only when rendering is done, the view has window focus and no
 * exposure has happened yet; it then calls exposureImp, adds the platform logo and notifies the
 * listener.
 */
package cn.ixdania.admobgensdk.biz.widget.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.html.template.HtmlBuilder;
import cn.ixdania.admobgensdk.biz.pool.WebViewPool;
import cn.ixdania.admobgensdk.biz.widget.AdContainerView;
import cn.ixdania.admobgensdk.biz.widget.AdWebView;

public abstract class ADMobGenSplashCustomBase<T> extends AdContainerView<T, ADMobGenSplashView, ADMobGenSplashAdListener> {
    /**
     * Set on first exposure and never reset, so the logo and the exposure callback happen at most
     * once per view.
     */
    public boolean exposed;
    public boolean renderFinished;

    /**
     * Bound to the main looper so the delayed runnable runs on the UI thread; set to null by
     * destroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ADMobGenSplashCustomBase(Context context) {
        super(context);
    }

    // check exposure
    private void exposeIfVisible() {
        if (!renderFinished || exposed || !hasWindowFocus()) {
            return;
        }
        exposed = true;
        exposureImp();
        // 统一添加广告标识
        AdLogoUtil.addDefaultImageLogo(this, getPlatform(), true, 18);
        // 广告曝光回调
        if (getAdMobGenAdListener() != null && !customExposure()) {
            getAdMobGenAdListener().onADExposure();
        }
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // Passing null removes every pending callback, including the 2-second fallback, so it
            // cannot expose a destroyed view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.destroy();
    }

    @Override
    public void onRenderFinish() {
        super.onRenderFinish();
        renderFinished = true;
        // Ads that are not image-only get a black background.
        if (getADMobGenAdData() != null && !getADMobGenAdData().isOnlyImage()) { // 前面是视频的
            setBackgroundColor(Color.BLACK);
        }
        exposeIfVisible();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        exposeIfVisible();
    }

    @Override
    public void showAd() {
        // 渲染广告内容
        if (getAdMobGenAd() == null || getAdMobGenAd().isDestroy()) {
            return;
        }
        if (getData() != null && getADMobGenAdData() != null) {
            // When the pool returns null nothing is shown, and neither the click listener nor the
            // fallback is set.
            AdWebView webView = WebViewPool.getInstance().obtainView(getContext(), getAdMobGenAd().getKey(), 1, true, this, true);
            if (webView != null) { // 展示该广告
                try {
                    String content = getADMobGenAdData().isOnlyImage() ? webView.getImageContent(getADMobGenAdData().getImageUrl(), 0) : HtmlBuilder.build(getADMobGenAdData().getImageUrl(), getADMobGenAdData().getIconUrl(), getADMobGenAdData().getAction());
                    // 更新webView
                    loadWebView(webView, content);
                    // 响应点击
                    topClickView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickAdImp(v);
                            // As with exposure, customClick() returning true suppresses the
                            // listener call; clickAdImp still runs.
                            if (getAdMobGenAdListener() != null && !customClick()) {
                                getAdMobGenAdListener().onADClick();
                            }
                        }
                    });
                    // If onRenderFinish never arrives, this forces renderFinished after 2000 ms,
                    // so exposure can still occur once the window has focus.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                renderFinished = true;
                                exposeIfVisible();
                            }
                        }, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
