/*
 * Hosts a WebView for a third-party page passed in the extra_message Message. It exposes a
 * JavaScript bridge named android through which the page can check for, download, install and open
 * apps, or open the system browser. onCreate finishes at once if there is no URL; otherwise
 * loadUrl installs the bridge, clients and download listener once, then loads the page. APK
 * downloads report to MyHandler, which pushes progress into the page through nativeCallBackJs and
 * installs the APK when done. mDownloadPkName, set by CheckInstall, names the package in those
 * progress calls.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.danikula.videocache.ProxyCacheUtils;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.ui.abs.BaseReceiverWebviewActivity;
import com.belvilor.android.firebull.ui.abs.BaseWebviewActivity;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.ui.extendview.SSLWebViewClient;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.utils.AppManagerUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.FileDownload;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

public class ThirdWebViewActivity extends BaseReceiverWebviewActivity {

    public BaseTitleBar mBaseTitleBar;

    private class MyWebViewClient extends SSLWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.d("------loadUrl = " + url);
            if (mClearHistory) {
                mClearHistory = false;
                mWebView.clearHistory();
            }
            if (url.startsWith("http")) {
                LogUtil.d("---------onPageFinished: " + mWebView.getSettings().getUserAgentString());
            } else {
                mWebView.stopLoading();
                return;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Shows load progress and reloads the share bridge data into the page at each new tenth of
     * progress.
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Last tenth of progress at which bridge data was loaded. Starting at 1 makes 20 percent
         * the first trigger.
         */
        public int mLastStep = 1;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mPBar != null) {
                mPBar.setVisibility(View.VISIBLE);
                mPBar.setProgress(newProgress);
            }

            // Example: progress 35 gives step 3. If mLastStep is 1, bridge data loads and
            // mLastStep becomes 3, so later loads happen only from 40 on.
            int newStep = newProgress / 10;
            if (newStep > mLastStep) {
                view.loadUrl(mWebView.getShareBridgeData());
                mLastStep = newStep;
            }

            // At 100 the step 10 has already triggered a load. Resetting to 1 lets the next page
            // repeat the cycle.
            if (newProgress == 100) {
                if (mPBar != null) {
                    mPBar.setVisibility(View.GONE);
                }
                mLastStep = 1;
            }
        }
    }

    /**
     * Created by the first loadUrl; while it is null the WebView clients are not installed yet.
     */
    public ThirdBridge mBridge;
    /**
     * Package name from the last CheckInstall call. It is null before that call and is quoted in
     * progress callbacks.
     */
    public String mDownloadPkName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_common_webview);
        mWebView = (CommonWebView) findViewById(R.id.common_webview);
        mPBar = (ProgressBar) findViewById(R.id.pb_loading);

        // Comes from invoke. A missing message or an empty URL finishes the activity before the
        // title bar is set.
        message = (Message) getIntent().getSerializableExtra("extra_message");
        if (message == null || StringUtil.isNull(message.url)) {
            finish();
            return;
        }

        mBaseTitleBar = initTitleBar(1).setTitle(message.title);
        loadUrl(message.url);
    }

    /**
     * Only the first call adds the bridge, clients and download listener. Later calls just load,
     * so the interface is never added twice.
     */
    public void loadUrl(String loadUrl) {
        if (mBridge == null) {
            mBridge = new ThirdBridge();
            mWebView.addJavascriptInterface(mBridge, "android");
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setWebChromeClient(new MyWebChromeClient());
            setDownloadListener();
        }
        mWebView.loadWebUrl(loadUrl);
    }

    @Override
    public String getRefer() {
        if (message != null && StringUtil.isNotNull(message.refer)) {
            return message.refer;
        }
        return "pcwv";
    }

    @Override
    public void onResume() {
        String refer = message != null && !StringUtil.isNull(message.refer) ? message.refer : getRefer();
        String source = message != null && !StringUtil.isNull(message.source) ? message.source : "";
        Analytics.getInstance().onPageStart("refer:" + refer, "source:" + source,
                "info:" + (message != null && !StringUtil.isNull(message.info) ? message.info : ""),
                "rseq:" + getReferSeq());
        super.onResume();
    }

    @Override
    public void setWebViewTitle(String title) {
        if (StringUtil.isNotNull(title)) {
            mBaseTitleBar.setTitle(title);
        }
    }

    /**
     * Holds the activity weakly and keeps the APK path so a finished download can be installed.
     */
    private static class MyHandler extends WeakHandler<ThirdWebViewActivity> {
        public String mInternalPath;

        private MyHandler(ThirdWebViewActivity activity, String path) {
            super(activity);
            mInternalPath = path;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ThirdWebViewActivity activity = getOwner();
            if (activity == null || activity.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            try {
                // Cases 0 and 1 send arg1 as the progress, case 2 sends 100 and installs from
                // mInternalPath, case 3 shows a failure toast, and any other value is ignored.
                // Example: package pkg with arg1 40 sends setProgress('pkg',40).
                switch (msg.what) {
                    case 0:
                    case 1:
                        int progress = msg.arg1;
                        activity.nativeCallBackJs("setProgress", "'" + activity.mDownloadPkName + "'," + progress);
                        break;
                    case 2:
                        activity.nativeCallBackJs("setProgress", "'" + activity.mDownloadPkName + "'," + 100);
                        AppManagerUtil.installApk(activity, mInternalPath);
                        break;
                    case 3:
                        CommonUtil.showToast("下载失败,请检查网络");
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Builds a javascript: URL that calls the method with result as raw argument text, so string
     * arguments must arrive already quoted. Example: setProgress with 'pkg',100 becomes
     * javascript: setProgress('pkg',100); an empty result gives a call with no arguments. The load
     * runs through runOnUiThread so any thread can call this.
     */
    private void nativeCallBackJs(String method, String result) {
        if (!StringUtil.isNotNull(method) || mContext == null) {
            return;
        }
        final String url;
        if (StringUtil.isNotNull(result)) {
            url = "javascript: " + method + "(" + result + ")";
        } else {
            url = "javascript: " + method + "()";
        }
        LogUtil.d("-------url= " + url);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Page JavaScript calls these methods through the interface named android.
     */
    public class ThirdBridge extends BaseWebviewActivity.CommonBridge {
        @JavascriptInterface
        public void CheckInstall(String pkName) {
            mDownloadPkName = pkName;
            int installed = AppManagerUtil.isAppInstalled(mContext, pkName) ? 1 : 0;
            mWebView.nativeCallBackJs("CheckInstall_Return", installed);
        }

        @JavascriptInterface
        public void InstallAPP(final String url) {
            if (!NetworkUtil.isConnected(ThirdWebViewActivity.this.mContext)) {
                CommonUtil.showToast(ThirdWebViewActivity.this.mContext.getString(R.string.net_error));
                return;
            }
            if (NetworkUtil.isMobileAvailable()) {
                final CommonDialog commonDialog = new CommonDialog(mContext);
                commonDialog.setMessage("当前为移动网络,下载APP将消耗流量,是否继续下载?");
                commonDialog.setPositiveListener(R.string.app_sure, v -> {
                    commonDialog.hideDialog();
                    downloadApplication(url);
                });
                commonDialog.setCancelListener(R.string.app_cancel, v -> commonDialog.hideDialog());
                commonDialog.showDialog();
            } else {
                downloadApplication(url);
            }
        }

        @JavascriptInterface
        public void OpenAPP(String pkeName) {
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(pkeName);
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        @JavascriptInterface
        public void Browser(final String url) {//打开系统浏览器
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * The file name is the MD5 of the URL plus .apk in internal storage, so a given URL always
     * maps to the same file. An existing copy is deleted before the new download.
     */
    private void downloadApplication(final String downloadUrl) {
        CommonUtil.showToast("开始下载APP");
        String fileName = ProxyCacheUtils.computeMD5(downloadUrl) + ".apk";
        String path = getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(path);
        if (file.exists() && file.exists()) {
            FileHelper.delete(path);
        }
        new FileDownload(Application.getInstance()).download(downloadUrl, fileName, new MyHandler(ThirdWebViewActivity.this, path));
    }

    /**
     * context is cast to Activity to start this screen for result with request code 153, so it
     * must be an Activity.
     */
    public static void invoke(Context context, Message msg) {
        Intent intent = new Intent(context, ThirdWebViewActivity.class);
        intent.putExtra("extra_message", msg);
        ((Activity) context).startActivityForResult(intent, 153);
    }
}
