package com.belvilor.android.firebull.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.UserRegistActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.ui.extendview.SSLWebViewClient;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.utils.WaquBridge;
import com.belvilor.android.framework.utils.StringUtil;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;

/**
 * Base of the fragments that show an H5 page in a {@link CommonWebView}: subclasses bind
 * mWebView (and optionally mPBar) in initView and load pages with reLoad. The page talks to the
 * app through {@link CommonBridge}, registered under {@link CommonWebView#WAQU_BRIDGE}, whose
 * calls come to the hooks below on the UI thread.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    /** Request code of the login screen a page asks for (UserRegistActivity). */
    public static final int REQUEST_LOGIN = 158;

    public CommonWebView mWebView;
    /** Page load progress; optional. */
    public ProgressBar mPBar;
    /**
     * When true, the http links the page opens on the host of the page given to reLoad are
     * loaded with the user's login parameters (sid, token, uid) appended, as reLoad does for the
     * first page.
     */
    public boolean mIsShouldLoginOverrideUrl;

    public CommonBridge mBridge;
    /** The last page given to reLoad, reloaded after a login the page asked for. */
    private String mPageUrl;
    private boolean mPageHaveParam;

    /**
     * Loads the page with the user's login parameters appended (CommonWebView.loadWebUrl).
     */
    public void reLoad(String url) {
        reLoad(true, url);
    }

    /**
     * Loads the page; haveParam false loads the url as given. Nothing happens before initView
     * bound mWebView, or for an empty url.
     */
    public void reLoad(boolean haveParam, String url) {
        if (mWebView == null || StringUtil.isNull(url)) {
            return;
        }
        setUpWebView();
        mPageUrl = url;
        mPageHaveParam = haveParam;
        mWebView.loadWebUrl(haveParam, url);
    }

    /**
     * The url with the app's common request parameters (ParamBuilder: platform, app, sid, uid,
     * version, device, network, launch count) added, skipping those it already has. An empty url
     * gives "".
     */
    public String wrapUrl(String url) {
        if (StringUtil.isNull(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        for (NameValuePair pair : new ParamBuilder().getParamList()) {
            String name = pair.getName();
            String value = pair.getValue();
            if (StringUtil.isNull(name) || StringUtil.isNull(value)
                    || url.contains("?" + name + "=") || url.contains("&" + name + "=")) {
                continue;
            }
            char last = builder.charAt(builder.length() - 1);
            if (builder.indexOf("?") < 0) {
                builder.append('?');
            } else if (last != '?' && last != '&') {
                builder.append('&');
            }
            builder.append(name).append('=').append(URLEncoder.encode(value));
        }
        return builder.toString();
    }

    /** The bridge, clients and progress are attached once, before the first page. */
    private void setUpWebView() {
        if (mBridge != null) {
            return;
        }
        mBridge = new CommonBridge();
        mWebView.addJavascriptInterface(mBridge, CommonWebView.WAQU_BRIDGE);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setWebChromeClient(new PageChromeClient());
    }

    private class PageClient extends SSLWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mIsShouldLoginOverrideUrl && url != null && url.startsWith("http") && isPageHost(url)) {
                mWebView.loadWebUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url == null || !url.startsWith("http")) {
                view.stopLoading();
                return;
            }
            onH5PageFinished(view.canGoBack());
        }
    }

    private boolean isPageHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && mPageUrl != null && host.equalsIgnoreCase(Uri.parse(mPageUrl).getHost());
    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                mPBar.setProgress(newProgress);
            }
            // A loaded page is asked for its title and share meta data (onGetShareData).
            if (newProgress >= 100 && mWebView != null) {
                view.loadUrl(mWebView.getShareBridgeData());
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            onWebTitleLoad(title);
        }
    }

    /** The page's own title (from the page or its "webview-title" meta). */
    public abstract void setWebViewTitle(String title);

    /** The page published share data with a share url. */
    public abstract void showShareButton();

    /** The page's document title as the web view received it; empty for a page without one. */
    public void onWebTitleLoad(String title) {
    }

    /** A page finished loading; canGoBack tells whether the web view has history to go back to. */
    public void onH5PageFinished(boolean canGoBack) {
    }

    /** The page asked to upload a file (type as the page numbers it, position on the page). */
    public void startUploadFile(int uploadType, int position) {
    }

    /** The page asked to be closed: the host screen closes. */
    public void closeWebView() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * Back walks the page history first: false when it did (the back press is used up), true
     * when there is none.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /** After a login the page asked for, it is loaded again so it gets the new token. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && mPageUrl != null) {
            reLoad(mPageHaveParam, mPageUrl);
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void runOnUi(final Runnable runnable) {
        final BaseActivity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !activity.isFinishing()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * The calls the fragment's H5 pages may make. They arrive on the web view's JavaScript
     * thread and are handed to the UI thread.
     */
    public class CommonBridge extends WaquBridge {

        @JavascriptInterface
        @Override
        public void login() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(mActivity, UserRegistActivity.class), REQUEST_LOGIN);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void closeWebview() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    closeWebView();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void openWallet() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    PayActivity.invoke(mActivity);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void uploadFile(final int type, final int position) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    startUploadFile(type, position);
                }
            });
        }

        /** In a live room, opens the user card of this uid. */
        @JavascriptInterface
        @Override
        public void openAnchorView(final String uid) {
            if (StringUtil.isNull(uid)) {
                return;
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mActivity instanceof AvLiveActivity) {
                        ((AvLiveActivity) mActivity).getLiveGiftHelper().showLiveAnchorView(uid);
                    }
                }
            });
        }

        /**
         * Called by the script of {@link CommonWebView#getShareBridgeData()} with the page's meta
         * values, in its order: webview-title, share-url, share-icon, share-title, share-desc,
         * share-callback.
         */
        @JavascriptInterface
        @Override
        public void onGetShareData(final String title, final String shareUrl, String shareIcon,
                                   String shareTitle, String shareDesc, String shareCallback) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (StringUtil.isNotNull(title)) {
                        setWebViewTitle(title);
                    }
                    if (StringUtil.isNotNull(shareUrl)) {
                        showShareButton();
                    }
                }
            });
        }
    }
}
