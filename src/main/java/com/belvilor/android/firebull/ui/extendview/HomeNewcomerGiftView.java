/*
 * Shows a newcomer gift web page in an overlay on the hosting activity and lets the page's script
 * share content or claim the gift. showGiftBagView wires a web client and the CommonBridge script
 * interface, loads the URL with the page hidden, and attaches the view; the client reveals it once
 * an http page finishes. Bridge calls either build a CommonShare and open the share dialog on the
 * UI thread, or send a receiveGiftCard POST that, on success, hides the overlay and opens the
 * wallet screen.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.dialog.ShareDialog;
import com.belvilor.android.firebull.model.CommonShare;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.utils.WaquBridge;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * @Description 新手礼券
 */
public class HomeNewcomerGiftView extends LinearLayout implements View.OnClickListener {

	public ImageView mCloseIv;
	public CommonWebView mWebView;
	//分享对话框
	public ShareDialog mShareDialog;
	public BaseActivity mActivity;
	public CommonShare mShareContent;

	public HomeNewcomerGiftView(Context context) {
		this(context, null);
	}

	public HomeNewcomerGiftView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeNewcomerGiftView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LinearLayout.inflate(getContext(), R.layout.include_home_new_view, this);
		mWebView = (CommonWebView) findViewById(R.id.webview_new);
		mCloseIv = (ImageView) findViewById(R.id.iv_close);
		this.setOnClickListener(this);
		// The cast fails unless the view is created with a BaseActivity context; mActivity then
		// serves the share dialog, toasts and request callbacks.
		mActivity = (BaseActivity)context;
	}

	private void showShareDialog() {
        // JavascriptInterface methods run on a WebView background thread, so dialog work is posted
        // to the UI thread here.
        mActivity.runOnUiThread(() -> {
			if (mShareContent == null) {
				CommonUtil.showToast(mActivity, R.string.share_fail_retry, 1);
				return;
			}
			// Created on the first share and reused afterwards.
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(mActivity, mActivity.getRefer());
			}

			mShareDialog.shareCommon(mShareContent);
		});
	}

	public void hideView() {
		if (isShow()) {
			// A MainActivity host gets isNeedShowGiftBag(false) before the view detaches.
			if (getContext() instanceof MainActivity) {
				((MainActivity) getContext()).isNeedShowGiftBag(false);
			}
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public boolean isShow() {
		return getParent() != null;
	}

	@Override
	public void onClick(View view) {
		hideView();
	}

	public void showGiftBagView(String url) {
		// The page stays hidden until MyWebViewClient sees an http page finish.
		mWebView.setVisibility(GONE);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		// Exposes CommonBridge to page script under the name waqubridge; each call adds a new
		// instance.
		mWebView.addJavascriptInterface(new CommonBridge(), "waqubridge");
		mWebView.loadWebUrl(url);
		ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		// Calling again while attached makes addView reject the view, so check isShow first.
		contentView.addView(this);
	}

	private class MyWebViewClient extends SSLWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.d("------loadUrl = " + url);
			// Only http(s) pages reveal the close icon and the web view, with its background set
			// from R.color.transparent; any other finished URL is stopped and stays hidden.
			if (url.startsWith("http")) {
				mCloseIv.setVisibility(VISIBLE);
				mWebView.setVisibility(VISIBLE);
				mWebView.setBackgroundColor(HomeNewcomerGiftView.this.getContext().getResources().getColor(R.color.transparent));
				super.onPageFinished(view, url);
			} else {
				mWebView.stopLoading();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-http links are passed to notifyOtherSchema, and returning true keeps the WebView
			// from navigating to them.
			if (url.startsWith("http")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				mWebView.notifyOtherSchema(url);
				mWebView.stopLoading();
				return true;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public static class receiveGiftCard extends GsonRequestWrapper<ResultInfoContent> {

		/**
		 * Weak so a pending request does not keep the view and its activity alive; each callback
		 * drops its result once the view is collected or the activity is finishing.
		 */
		public WeakReference<HomeNewcomerGiftView> mWeak;

		private receiveGiftCard(HomeNewcomerGiftView weak) {
			mWeak = new WeakReference<>(weak);
		}
		private void post() {
			start(Request.Method.POST, ResultInfoContent.class);
		}
		@Override
		public String generalUrl() {
			return WaquAPI.getInstance().USER_RECEIVE_GIFTCARD;
		}

		@Override
		public ArrayMap<String, String> getPostParams() {
			return PostParams.getPostParams(WaquAPI.getInstance().USER_RECEIVE_GIFTCARD);
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			HomeNewcomerGiftView view = mWeak.get();
			if(view == null || view.mActivity ==null || view.mActivity.isFinishing()) {
				return;
			}
			CommonUtil.showToast(view.mActivity.getString(R.string.task_receive_fail));
		}

		@Override
		public void onSuccess(ResultInfoContent result) {
			HomeNewcomerGiftView view = mWeak.get();
			if(view == null || view.mActivity ==null || view.mActivity.isFinishing()) {
				return;
			}
			// A response with success false shows the same toast as a network error.
			if (result.success) {
				view.hideView();
				UserWalletActivity.invoke(view.mActivity);
			} else {
				CommonUtil.showToast(view.mActivity.getString(R.string.task_receive_fail));
			}
		}
		@Override
		public void onAuthFailure(int statusCode) {
			// Only status 403 logs the user out; other auth failures are ignored.
			if (statusCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}
	}

	public class CommonBridge extends WaquBridge {

		@Override
		@JavascriptInterface
		public void shareFriend(String shareTitle, String shareDesc, String shareUrl, String shareIcon, String copyText) {
			super.shareFriend(shareTitle, shareDesc, shareUrl, shareIcon, copyText);

			// Replaced on every share call; showShareDialog reads it later on the UI thread.
			mShareContent = new CommonShare();
			mShareContent.shareUrl = shareUrl;
			mShareContent.shareTitle = shareTitle;
			mShareContent.shareDesc = shareDesc;
			mShareContent.shareIcon = shareIcon;
			mShareContent.copyText = copyText;
			showShareDialog();
		}

		@Override
		@JavascriptInterface
		public void getNewBag() {
			// Each page call starts a new POST to the gift card endpoint, with params built for
			// that URL.
			new receiveGiftCard(HomeNewcomerGiftView.this).post();
		}

		@Override
		public void login() {}

		@Override
		public void onGetShareData(String callback, String shareTitle, String shareDesc, String shareIcon, String shareUrl, String copyText) {}
	}
}
