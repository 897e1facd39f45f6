package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseReceiverWebviewActivity;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.ui.extendview.SSLWebViewClient;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The app's generic H5 screen: shows {@link Message#url} under a title bar with
 * {@link Message#title} (or the page's own title when none is given), with the app bridge
 * {@link CommonWebView#WAQU_BRIDGE} and payments for the page's purchases.
 */
public class CommonWebviewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {

    public BaseTitleBar mBaseTitleBar;

    /**
     * From an Activity the page is opened for result (request 153), so a page that pays or changes
     * the danmu count can report back; from any other context it is simply started.
     */
    public static void invoke(Context context, Message msg) {
        if (context == null || msg == null) {
            return;
        }
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra("extra_message", msg);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 153);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (Message) getIntent().getSerializableExtra("extra_message");
        if (message == null || StringUtil.isNull(message.url)) {
            finish();
            return;
        }
        mSourceRefer = message.source;
        mBaseTitleBar = initTitleBar(1).setTitle(StringUtil.isNotNull(message.title) ? message.title : "");
        setContentView(R.layout.layer_common_webview);
        mWebView = (CommonWebView) findViewById(R.id.common_webview);
        mPBar = (ProgressBar) findViewById(R.id.pb_loading);

        mWebView.addJavascriptInterface(new CommonBridge(), CommonWebView.WAQU_BRIDGE);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setWebChromeClient(new PageChromeClient());
        setDownloadListener();
        mWebView.loadWebUrl(message.url);
    }

    @Override
    public String getRefer() {
        if (message != null && StringUtil.isNotNull(message.refer)) {
            return message.refer;
        }
        return "pcwv";
    }

    /**
     * The page's title is shown only when the opener gave none.
     */
    @Override
    public void setWebViewTitle(String title) {
        if (mBaseTitleBar == null || StringUtil.isNull(title)) {
            return;
        }
        if (message == null || StringUtil.isNull(message.title)) {
            mBaseTitleBar.setTitle(title);
        }
    }

    @Override
    public void showShareButton() {
        if (mBaseTitleBar == null) {
            return;
        }
        mBaseTitleBar.setActionText("分享");
        mBaseTitleBar.mTextAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mBaseTitleBar != null && v == mBaseTitleBar.mTextAction) {
            showShareDialog();
        }
    }

    private class PageClient extends SSLWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("------loadUrl = " + url);
            if (mClearHistory) {
                mClearHistory = false;
                view.clearHistory();
            }
            if (mPBar != null) {
                mPBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
            // Asks the page for its title and share meta data (answered through onGetShareData).
            if (url != null && url.startsWith("http") && mWebView != null) {
                view.loadUrl(mWebView.getShareBridgeData());
            }
        }
    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setProgress(newProgress);
                mPBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A page without a real title reports its address instead.
            if (StringUtil.isNotNull(title) && !title.startsWith("http")) {
                setWebViewTitle(title);
            }
        }
    }
}
