package com.belvilor.android.firebull.ui.abs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.dialog.ShareDialog;
import com.belvilor.android.firebull.model.CommonShare;
import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.pay.task.OrderTask;
import com.belvilor.android.firebull.pay.task.PayTask;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.UserRegistActivity;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.utils.AppManagerUtil;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.WaquBridge;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Base of the screens that show an H5 page in a {@link CommonWebView} under the title bar. The page
 * to show comes as a {@link Message} (url, title, refer, source); subclasses bind the views and
 * load it. The page talks to the app through {@link CommonBridge}, registered under
 * {@link CommonWebView#WAQU_BRIDGE}.
 */
public abstract class BaseWebviewActivity extends BaseTitleBarActivity {

    /** Request code of the login screen started for a page that needs a user (UserRegistActivity). */
    public static final int REQUEST_LOGIN = 158;

    /** The page this screen shows. */
    public Message message;
    public CommonWebView mWebView;
    public ProgressBar mPBar;
    /** Set before loading a new page; the page-finished callback then clears the back history. */
    public boolean mClearHistory;

    /** Share data the page published through onGetShareData; null until it did. */
    public CommonShare mShareContent;

    /** Order created by the page's webBuy, checked when the payment result comes back. */
    public Order mOrder;
    public String mProductId;

    /**
     * Files the page links to are handed to the system (browser or download manager) instead of
     * being opened in the web view.
     */
    public void setDownloadListener() {
        if (mWebView == null) {
            return;
        }
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                openBrowser(url);
            }
        });
    }

    /**
     * The page's own title (from the page or its "webview-title" meta); subclasses show it in
     * their title bar.
     */
    public void setWebViewTitle(String title) {
    }

    /**
     * The page published share data with a share url; subclasses offer a share action.
     */
    public void showShareButton() {
    }

    /** The page asked to be closed. */
    public void closeWebView() {
        finish();
    }

    /**
     * Loads {@code url} as a new page (the back history is cleared once it has loaded).
     */
    public void reLoad(String url) {
        if (mWebView == null || StringUtil.isNull(url)) {
            return;
        }
        mClearHistory = true;
        mWebView.loadWebUrl(url);
    }

    /**
     * Shows the share panel with the page's share data.
     */
    public void showShareDialog() {
        if (mShareContent == null || isFinishing()) {
            return;
        }
        new ShareDialog(this, getRefer()).shareCommon(mShareContent);
    }

    public void openBrowser(String url) {
        if (StringUtil.isNull(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Back walks the page history first.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * After a login started by the page, the page is loaded again so it gets the new token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK && message != null) {
            reLoad(message.url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * The calls an H5 page of the app may make. They arrive on the web view's JavaScript thread,
     * so everything that touches views is posted to the UI thread.
     */
    public class CommonBridge extends WaquBridge {

        @JavascriptInterface
        @Override
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        UserRegistActivity.invoke(BaseWebviewActivity.this);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void closeWebview() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeWebView();
                }
            });
        }

        @JavascriptInterface
        @Override
        public void openWallet() {
            PayActivity.invoke(BaseWebviewActivity.this);
        }

        /**
         * Creates the order, then starts the payment; the result comes back as a broadcast (see
         * BaseReceiverWebviewActivity).
         */
        @JavascriptInterface
        @Override
        public void webBuy(final String payType, final String productId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProductId = productId;
                    new OrderTask().createOrder(BaseWebviewActivity.this, payType, productId,
                            new OrderTask.OnCreateOrderListener() {
                                @Override
                                public void createOrderSuc(Order order) {
                                    mOrder = order;
                                    new PayTask().startPay(BaseWebviewActivity.this, payType, order);
                                }
                            });
                }
            });
        }

        /**
         * The page spent tickets; the local count is lowered by the same amount, not below 0.
         */
        @JavascriptInterface
        @Override
        public void consumeDiamond(final int amount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null && !userInfo.isSidUser()) {
                        userInfo.ticketCount = Math.max(0, userInfo.ticketCount - amount);
                    }
                }
            });
        }

        /**
         * A bank payment page finished; the opening screen (PayActivity, request 153) checks the
         * order when it gets RESULT_OK.
         */
        @JavascriptInterface
        @Override
        public void bankSuccess(String type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        /**
         * The page changed the user's danmu count; a live room that opened the page (request 153)
         * reads it back from the result.
         */
        @JavascriptInterface
        public void updateDanmuCount(int count) {
            Intent data = new Intent();
            data.putExtra("danmuCount", count);
            setResult(RESULT_OK, data);
        }

        /** The page changed something the opening screen shows; it reloads on RESULT_OK. */
        @JavascriptInterface
        @Override
        public void refreshPrePage() {
            setResult(RESULT_OK);
        }

        @JavascriptInterface
        @Override
        public void copyContent(final String content) {
            if (StringUtil.isNull(content)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShortcutsUtil.copy2Clipboard(content);
                }
            });
        }

        @JavascriptInterface
        @Override
        public int getAppStatus(String packageName) {
            return StringUtil.isNotNull(packageName)
                    && AppManagerUtil.isAppInstalled(BaseWebviewActivity.this, packageName) ? 1 : 0;
        }

        @JavascriptInterface
        @Override
        public void downloadApp(String url) {
            openBrowser(url);
        }

        /**
         * "browser" opens the system browser; any other type opens the url in a new web screen.
         */
        @JavascriptInterface
        @Override
        public void openPage(final String openType, final String pageUrl) {
            if (StringUtil.isNull(pageUrl)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("browser".equalsIgnoreCase(openType)) {
                        openBrowser(pageUrl);
                    } else {
                        Message msg = new Message();
                        msg.url = pageUrl;
                        msg.source = getRefer();
                        CommonWebviewActivity.invoke(BaseWebviewActivity.this, msg);
                    }
                }
            });
        }

        /** Opens the invite page of the signed-in user's room. */
        @JavascriptInterface
        @Override
        public void invite() {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, userInfo.roomId);
                    msg.title = getString(R.string.task_invite_friend);
                    msg.refer = "invite_top";
                    msg.source = getRefer();
                    CommonWebviewActivity.invoke(BaseWebviewActivity.this, msg);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void shareFriend(String shareTitle, String shareDesc, String shareUrl, String shareIcon, String copyText) {
            CommonShare share = new CommonShare();
            share.shareTitle = shareTitle;
            share.shareDesc = shareDesc;
            share.shareUrl = shareUrl;
            share.shareIcon = shareIcon;
            share.copyText = copyText;
            if (mShareContent != null) {
                share.shareCallback = mShareContent.shareCallback;
            }
            mShareContent = share;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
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
        public void onGetShareData(final String title, String shareUrl, String shareIcon,
                                   String shareTitle, String shareDesc, String shareCallback) {
            if (StringUtil.isNotNull(shareUrl)) {
                CommonShare share = new CommonShare();
                share.shareUrl = shareUrl;
                share.shareIcon = shareIcon;
                share.shareTitle = StringUtil.isNotNull(shareTitle) ? shareTitle : title;
                share.shareDesc = shareDesc;
                share.shareCallback = shareCallback;
                mShareContent = share;
            }
            final boolean canShare = mShareContent != null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (StringUtil.isNotNull(title)) {
                        setWebViewTitle(title);
                    }
                    if (canShare) {
                        showShareButton();
                    }
                }
            });
        }
    }
}
