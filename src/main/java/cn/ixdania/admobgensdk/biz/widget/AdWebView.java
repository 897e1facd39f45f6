/*
 * WebView subclass that shows generated ad HTML with JavaScript off, a transparent background and
 * no scroll bars. Pages are loaded from strings via loadHtml, and when loading finishes the client
 * forwards onRenderFinish to the one registered listener. Every navigation request is cancelled by
 * the client, so the page never leaves the loaded document. release detaches the view, stops
 * loading and can destroy it, and escape is the shared HTML escaper used by the page builders and
 * getImageContent.
 */
package cn.ixdania.admobgensdk.biz.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 展示广告模板的WebView；页面加载完成时通知监听，页面内的链接不跳转，点击由上层的点击层处理
 */
public class AdWebView extends WebView {
    /**
     * Cleared by release, so a page-finish event after release reaches no one.
     */
    public WebEventListener webEventListener;

    public interface WebEventListener {
        void onRenderFinish();
    }

    public AdWebView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
        // If reading settings fails, the error is printed and the view keeps its default settings.
        try {
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(false);
            settings.setDefaultTextEncodingName("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webEventListener != null) {
                    webEventListener.onRenderFinish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells WebView not to load the URL, and nothing here opens it
                // elsewhere.
                return true;
            }
        });
    }

    public void setADMobGenWebListener(WebEventListener listener) {
        this.webEventListener = listener;
    }

    public void loadHtml(String html) {
        // The base URL is null, so relative URLs inside the page have no base to resolve against.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 只有一张图片的页面，图片铺满宽度
     *
     * @param radius 图片圆角，单位px
     */
    public String getImageContent(String imageUrl, int radius) {
        // The image fills the viewport with object-fit cover, so it is cropped rather than
        // stretched when aspect ratios differ; radius 8 gives border-radius:8px.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body,html{margin:0;padding:0;width:100%;height:100%;overflow:hidden}"
                + "img{display:block;width:100%;height:100%;object-fit:cover;border-radius:" + radius + "px}</style>"
                + "</head><body><img src=\"" + escape(imageUrl) + "\"/></body></html>";
    }

    /**
     * @param destroy 为true时同时销毁WebView，之后不能再使用
     */
    public void release(boolean destroy) {
        // The listener is dropped first, so a pending page-finish callback no longer reaches its
        // owner.
        webEventListener = null;
        // Parent removal, stopLoading and destroy share one try, so an exception in an early step
        // skips the later ones.
        try {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            stopLoading();
            if (destroy) {
                destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Ampersand is replaced first so the entities added afterwards are not escaped again; for
        // example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
