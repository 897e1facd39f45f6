package com.belvilor.android.firebull.ui.extendview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.android.framework.utils.LogUtil;

public class SSLWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书无效时不继续加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("----shouldOverrideUrlLoading url = " + url);
        if (url.startsWith("http")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // 非 http 链接交给其它 app 处理
            CommonWebView webView = (CommonWebView) view;
            // The cast requires that this client is only attached to a CommonWebView. Returning
            // true keeps the WebView from loading the url itself.
            webView.notifyOtherSchema(url);
            webView.stopLoading();
            return true;
        }
    }
}
