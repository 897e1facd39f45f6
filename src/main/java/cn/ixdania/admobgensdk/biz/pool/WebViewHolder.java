/*
 * Wraps one AdWebView and uses its window callbacks to track whether it is free for reuse and when
 * it last left a window. WebViewPool uses both values to pick a view to recycle.
 */
package cn.ixdania.admobgensdk.biz.pool;

import android.content.Context;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.biz.widget.AdWebView;

public class WebViewHolder {
    public AdWebView webView;
    public long detachTime;
    // 为true时webview未挂载到窗口，可被复用
    public boolean attached;

    public WebViewHolder(Context context) {
        // A new holder starts out free with detachTime set to now, so it can be reused at once and
        // its age counts from creation.
        this.attached = true;
        webView = new AdWebView(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                attached = false;
            }

            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                attached = true;
                detachTime = System.currentTimeMillis();
            }
        };
        webView.setId(R.id.admobgensdk_web_id);
        detachTime = System.currentTimeMillis();
    }

    public long getDetachTime() {
        return detachTime;
    }

    public AdWebView getWebView() {
        return webView;
    }

    public void release() {
        // Clearing the flag and the view reference keeps the pool's reuse scan from choosing this
        // holder again.
        attached = false;
        if (webView != null) {
            webView.release(true);
            webView = null;
        }
    }

    public boolean isAttached() {
        return attached;
    }
}
