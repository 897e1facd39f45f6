/*
 * Abstract live-room panel that hosts a web page, passes the page's script calls into the live
 * activity, and carries purchases started by the page through ordering, payment and a server-side
 * result check. Subclasses build the views in initView, which runs during construction before the
 * listeners are attached, so mWebView, mLoadStatusView and the close button must exist by then.
 * showView and hideView slide the panel and register or unregister the local payment receivers, so
 * payment broadcasts reach this panel while it is shown. A page's webBuy call stores the product
 * and order in shared fields, and the receivers later read them through CheckOrderTask, whose
 * reply is passed back to the page and shown as a toast.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.pay.content.PayResultContent;
import com.belvilor.android.firebull.pay.task.OrderTask;
import com.belvilor.android.firebull.pay.task.PayTask;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.ui.extendview.SSLWebViewClient;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.WaquBridge;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Also serves as the click listener of the close button and as the retry listener of
 * mLoadStatusView.
 */
public abstract class AbsLiveWebView extends AbsBaseLiveView implements View.OnClickListener,
        LoadStatusView.OnLoadErrorListener {

    /**
     * Set by the subclass in initView; the bridge, the receivers and CheckOrderTask use it to load
     * pages, post delayed work and call back into the page script.
     */
    public CommonWebView mWebView;
    public LoadStatusView mLoadStatusView;

    /**
     * Order created by the last webBuy call; CheckOrderTask reads its orderId and requestId, so it
     * must be set before a receiver starts a check.
     */
    public Order mOrder;
    /**
     * Product of the last webBuy call, passed back to the page together with the order id once the
     * payment check ends.
     */
    public String mProductId;


    /**
     * Shown by a receiver while the payment result is queried, and dismissed by CheckOrderTask in
     * each of its three outcomes.
     */
    public ProgressDialog progressDialog;

    /**
     * The hosting context cast in init; building this view in any other context fails with a
     * ClassCastException.
     */
    public AvLiveActivity mAvLiveActivity;

    public AbsLiveWebView(Context context) {
        super(context);
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbsLiveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: initView must create the web view and the status view before registerListener
     * uses them.
     */
    private void init() {
        mAvLiveActivity = (AvLiveActivity) getContext();
        initView();
        registerListener();
    }

    public abstract void initView();

    private void registerListener() {
        mLoadStatusView.setLoadErrorListener(this);
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Pages reach CommonBridge's methods through the script object named waqubridge; such
        // calls arrive on a WebView background thread, which is why most bridge methods post their
        // work to the UI thread.
        mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
    }

    /**
     * Tracks whether the current load failed, so that a finished page does not overwrite the error
     * status.
     */
    private class MyWebViewClient extends SSLWebViewClient {

        private boolean mLoadError;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs starting with http, which includes https, go to the base client; any other
            // scheme is handed to notifyOtherSchema and returning true keeps the WebView from
            // loading it.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                mWebView.notifyOtherSchema(url);
                mWebView.stopLoading();
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset on every load so that an error from a previous page cannot suppress status 3
            // for this one.
            mLoadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If onReceivedError set the flag during this load, the error status it chose stays in
            // place.
            if (!mLoadError) {
                setLoadStatus(3);
            }
            LogUtil.d("------loadUrl = " + url);
            if (url.startsWith("http")) {
                super.onPageFinished(view, url);
            } else {
                mWebView.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadError = true;
            // The error status depends on connectivity: 4 when a network is connected but the page
            // failed, 2 when there is none.
            if (NetworkUtil.isConnected(mAvLiveActivity)) {
                setLoadStatus(4);
            } else {
                setLoadStatus(2);
            }
        }
    }

    /**
     * Null-safe wrapper; the status view also receives the subclass's refer.
     */
    private void setLoadStatus(int status) {
        if (mLoadStatusView != null) {
            mLoadStatusView.setStatus(status, getRefer());
        }
    }

    public WxPayReceiver mWxPayReceiver;
    public AliPayReceiver mAliPayReceiver;

    /**
     * Runs on each showView; new receiver instances replace the fields, and unRegisterReceiver
     * removes the ones currently held.
     */
    private void registerReceiver() {
        // 註冊微信支付廣播
        mWxPayReceiver = new WxPayReceiver();
        IntentFilter wxPayFilter = new IntentFilter();
        wxPayFilter.addAction("action_wx_pay_success");
        wxPayFilter.addAction("action_wx_pay_fail");
        wxPayFilter.addAction("action_wx_pay_cancel");
        LocalBroadcastManager.getInstance(mAvLiveActivity).registerReceiver(mWxPayReceiver,
                wxPayFilter);
        // 註冊支付寶廣播
        mAliPayReceiver = new AliPayReceiver();
        IntentFilter aliPayFilter = new IntentFilter();
        aliPayFilter.addAction("action_alipay_success");
        aliPayFilter.addAction("action_alipay_fail");
        aliPayFilter.addAction("action_alipay_cancel");
        aliPayFilter.addAction("action_alipay_waiting");
        LocalBroadcastManager.getInstance(mAvLiveActivity).registerReceiver(mAliPayReceiver,
                aliPayFilter);
    }

    /**
     * The null checks cover a hideView that comes before any showView.
     */
    private void unRegisterReceiver() {
        // 反註冊微信支付廣播
        if (mWxPayReceiver != null) {
            LocalBroadcastManager.getInstance(mAvLiveActivity).unregisterReceiver(mWxPayReceiver);
        }
        // 反註冊支付寶廣播
        if (mAliPayReceiver != null) {
            LocalBroadcastManager.getInstance(mAvLiveActivity).unregisterReceiver(mAliPayReceiver);
        }
    }


    @Override
    public void showView() {
        // The payment receivers are registered before the base class shows the panel.
        showViewAnim(this, getAnimation(R.anim.slide_in_bottom));
        registerReceiver();
        super.showView();
    }

    @Override
    public void hideView() {
        showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
        unRegisterReceiver();
        super.hideView();
    }

    public abstract String getRefer();

    /**
     * Being attached to any parent counts as showing.
     */
    public boolean isShowing() {
        return getParent() != null;
    }

    /**
     * Asks the page to refresh itself through its refresh callback instead of reloading the URL.
     */
    public void refreshWebView() {
        if (mWebView != null) {
            mWebView.nativeCallBackJs("refresh");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                showViewAnim(this, getAnimation(R.anim.slide_out_bottom));
                hideView();
                break;
        }
    }

    /**
     * With loadNew false the panel appears at once and the current page is told to refresh; with
     * loadNew true the status is set to 0, and the URL is loaded and the panel shown 200 ms later
     * on the main thread. A null or empty wapUrl with loadNew true leaves the panel hidden.
     */
    public void showView(final String wapUrl, boolean loadNew) {
        if (!loadNew) {
            showView();
        }
        if (mWebView != null && StringUtil.isNotNull(wapUrl)) {
            if (loadNew) {
                setLoadStatus(0);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadWebUrl(wapUrl);
                        showView();
                    }
                }, 200);

            } else {
                refreshWebView();
            }
        }
    }


    /**
     * Methods the page calls through waqubridge; login and onGetShareData do nothing here.
     */
    public class CommonBridge extends WaquBridge {
        @JavascriptInterface
        @Override
        public void login() {

        }

        @JavascriptInterface
        @Override
        public void closeWebview() {
            // Posted to the UI thread because hideView changes the view hierarchy.
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideView();
                }
            });

        }

        @JavascriptInterface
        @Override
        public void openWallet() {
            PayActivity.invoke(mAvLiveActivity);
        }

        @JavascriptInterface
        @Override
        public void onGetShareData(String shareTitle, String shareContent, String shareUrl,
                String shareImageUrl, String shareChannel, String shareExtra) {

        }

        @JavascriptInterface
        @Override
        public void openAnchorView(final String anchorId) {

            // The panel is hidden first so the anchor view is not covered by it.
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideView();
                    mAvLiveActivity.getLiveGiftHelper().showLiveAnchorView(anchorId);
                }
            });

        }

        @JavascriptInterface
        @Override
        public void webBuy(String moneyType, String productId) {
            // Stores the product, creates an order in the requested money type, keeps it in mOrder
            // and starts payment with it; CheckOrderTask later reads both stored fields.
            mProductId = productId;
            new OrderTask().createOrder(mAvLiveActivity, moneyType, productId, order -> {
                mOrder = order;
                new PayTask().startPay(mAvLiveActivity, moneyType, order);
            });

        }

        @JavascriptInterface
        public void updateDanmuCount(final int count) {
            // The flag_gift_bag preference is cleared and message 10003 sent only when the main
            // handler exists; the danmu count update on the live input runs either way.
            if (MainActivity.getMainHandler() != null) {
                PrefsUtil.saveCommonBooleanPrefs("flag_gift_bag", false);
                MainActivity.getMainHandler().sendEmptyMessage(10003);
            }
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAvLiveActivity.getLiveInputHelper().setDanmuCount(count);
                }
            });

        }

        @JavascriptInterface
        @Override
        public void openGiftPackage() {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Guarded because the posted runnable can run after the activity has begun
                    // finishing.
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        hideView();
                        mAvLiveActivity.getLiveGiftHelper().showGiftBoardView("pack");
                    }
                }
            });
        }

        /**
         * 扣减当前用户的票数，不低于0
         */
        @Override
        @JavascriptInterface
        public void consumeDiamond(final int amount) {
            mAvLiveActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                        return;
                    }
                    // Example: ticketCount 5 and amount 8 gives 0, amount 3 gives 2; users for
                    // which isSidUser is true keep their count, and the gift helper shows the new
                    // count afterwards.
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null && !userInfo.isSidUser()) {
                        userInfo.ticketCount = (userInfo.ticketCount - amount >= 0 ? userInfo.ticketCount - amount
                                : 0);
                        mAvLiveActivity.getLiveGiftHelper().updateTicketCount();
                    }
                }
            });

        }
    }

    /**
     * Asks the server for the outcome of mOrder with the pay type given by the receiver, wechat or
     * alipay; every outcome dismisses progressDialog and shows a toast.
     */
    private class CheckOrderTask extends GsonRequestWrapper<PayResultContent> {

        public String mPayType;

        @Override
        public void start(Class<PayResultContent> clazz) {
            super.start(1, clazz);
        }

        private CheckOrderTask(String payType) {
            this.mPayType = payType;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // The order identifiers and pay type are added to the common post parameters built for
            // the check URL.
            ArrayMap<String, String> maps = PostParams.getPostParams(generalUrl());
            maps.put("orderId", mOrder.orderId);
            maps.put("requestId", mOrder.requestId);
            maps.put("type", mPayType);
            return maps;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().CHECK_PAY_RESULT;
        }

        @Override
        public void onSuccess(PayResultContent result) {
            if (progressDialog != null && !mAvLiveActivity.isFinishing()) {
                progressDialog.dismiss();
            }
            // The page is told to refresh with the product and order id whether or not the payment
            // succeeded; only the toast differs, success when paySuccess is true and the delay tip
            // otherwise, including a null result.
            mWebView.nativeCallBackJs("refreshPrivilegeCardStatus", mProductId, mOrder.orderId);
            if (result != null && result.paySuccess) {
                CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_success));
            } else {
                CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_delay_tip));
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            if (progressDialog != null && !mAvLiveActivity.isFinishing()) {
                progressDialog.dismiss();
            }
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_delay_tip));
        }

        @Override
        public void onAuthFailure(int errorCode) {
            if (progressDialog != null && !mAvLiveActivity.isFinishing()) {
                progressDialog.dismiss();
            }
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_delay_tip));
            // A 403 auth failure also logs the user out, passing this panel's refer.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(AbsLiveWebView.this.getRefer());
            }
        }

        @Override
        public int getTimeOutMs() {
            // The payment check may wait up to 20,000 ms before the error path runs.
            return 20 * 1000;
        }
    }

    private class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose target package is not this app are ignored; an intent sent without
            // a package has a null package and is dropped as well.
            if (!mAvLiveActivity.getPackageName().equals(intent.getPackage())) {
                return;
            }
            // On success the progress dialog is shown and the check is posted 1000 ms later
            // through the web view's handler.
            if ("action_wx_pay_success".equals(intent.getAction())) {
                if (!mAvLiveActivity.isFinishing()) {
                    progressDialog = MProgressDialog.dialog(mAvLiveActivity, mAvLiveActivity.getString(R.string.s_query_pay_result));
                }
                mWebView.postDelayed(() -> new CheckOrderTask("wechat").start(PayResultContent.class), 1000);
            } else if ("action_wx_pay_cancel".equals(intent.getAction())) {
                CommonUtil.showToast(mAvLiveActivity, "您取消支付了!", Toast.LENGTH_SHORT);
            } else if ("action_wx_pay_fail".equals(intent.getAction())) {
                CommonUtil.showToast(mAvLiveActivity, "支付失败!", Toast.LENGTH_SHORT);
            } else {
                CommonUtil.showToast(mAvLiveActivity, "支付失败，请检查你的网络设置!", Toast.LENGTH_SHORT);

            }
        }
    }

    private class AliPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The null action is rejected before the string switch, which would throw on null.
            if (action == null || !mAvLiveActivity.getPackageName().equals(intent.getPackage())) {
                return ;
            }
            switch (action) {
                case "action_alipay_fail":
                    CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_fail));
                    break;
                case "action_alipay_cancel":
                    CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_cancel));
                    break;
                // The waiting action starts the check at once, without the progress dialog or the
                // 1000 ms delay used on success.
                case "action_alipay_waiting":
                    CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_check_pay_result));
                    new CheckOrderTask("alipay").start(PayResultContent.class);
                    break;
                case "action_alipay_success":
                    if (!mAvLiveActivity.isFinishing()) {
                        progressDialog = MProgressDialog.dialog(mAvLiveActivity, mAvLiveActivity.getString(R.string.s_query_pay_result));
                    }
                    mWebView.postDelayed(() -> new CheckOrderTask("alipay").start(PayResultContent.class), 1000);
                    break;
                default:
                    CommonUtil.showToast(mAvLiveActivity.getString(R.string.s_pay_net_error));
                    break;
            }
        }
    }

    /**
     * Retry from the status view: show status 0 and reload the current page.
     */
    @Override
    public void onError() {
        if (mWebView != null) {
            mLoadStatusView.setStatus(0, getRefer());
            mWebView.reload();
        }
    }

    /**
     * No action is taken for the empty state.
     */
    @Override
    public void onEmptyError() {

    }

}
