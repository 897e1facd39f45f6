/*
 * Handles Sina Weibo login and text sharing through one shared instance. For login, auth starts
 * SSO authorization. UserAuthListener then saves the returned token, uid and expiry to common
 * prefs and fetches the user profile, and RequestInfoListener turns that profile into an
 * AuthUserInfo for mLoginListener. For sharing, sendMsgToSinaWeibo posts at once while the stored
 * token is unexpired, and otherwise authorizes first through ShareAuthListener. isShareAuth, set
 * by each entry point, decides which branch RequestInfoListener takes. The host activity must
 * forward its onActivityResult here for the SDK to receive the SSO reply.
 */
package com.belvilor.android.firebull.account.auth.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.IAuth;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.account.auth.SimpleHttpClient;
import com.belvilor.android.firebull.task.ShareLiveTask;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SinaAuth implements IAuth {

	public static final String SHARE_LOCAL_IMAGE_URL = "https://api.weibo.com/2/statuses/upload.json";
	public static final String SHARE_TEXT_URL = "https://api.weibo.com/2/statuses/share.json";
	public static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

	public static final String SCOPE = "all";
	public static final String REDIRECT_URI = "https://sns.whalecloud.com/sina2/callback";

	/**
	 * Keys in the common prefs. The login flow writes all five and unAuth deletes all five, while
	 * a share-time authorization refreshes only the token and expiry.
	 */
	public static final String SAVE_SINA_USER_ID = "save_sina_login_user_id";
	public static final String SAVE_SINA_ACCESS_TOKEN = "save_sina_login_access_token";
	public static final String SAVE_SINA_EXPIRES = "save_sina_login_expires";

	public static final String SAVE_SINA_NICKNAME = "save_sina_user_nickname";
	public static final String SAVE_SINA_USER_LOGO = "save_sina_user_logo";

	/**
	 * Static, so the handler most recently created by auth or sendMsgToSinaWeibo is the one
	 * onActivityResult forwards to.
	 */
	public static SsoHandler mSsoHandler;
	/**
	 * True while a share is in progress; it selects the share branch of RequestInfoListener
	 * instead of the login branch.
	 */
	public boolean isShareAuth;

	public UserAuthListener mAuthListener;
	public RequestInfoListener mRequestListener;
	public OnAuthListener mLoginListener;
	public Activity mActivity;
	public static SinaAuth instance;

	/**
	 * Login callbacks. A valid session starts the profile request and stores the token. An invalid
	 * session or an SDK error reports 100. A cancel only calls handleShareResult(false), which
	 * does nothing, so mLoginListener receives no callback.
	 */
	private class UserAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String token = values.getString("access_token");
				String uid = values.getString("uid");
				// The profile reply is read later by RequestInfoListener, which relies on the uid
				// that saveInfo stores here.
				getUserInfo(token, uid, mRequestListener);
				saveInfo(values);
			} else {
				handleShareResult(false);
				if (mLoginListener != null)
					mLoginListener.authFail(100);
			}
		}

		@Override
		public void onCancel() {
			handleShareResult(false);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			if (mLoginListener != null)
				mLoginListener.authFail(100);
			handleShareResult(false);
		}

		/**
		 * Expiry is stored as an absolute time in ms: expires_in "7200" saved at time now gives
		 * now + 7,200,000. A missing or non-numeric expires_in makes Long.parseLong throw.
		 */
		private void saveInfo(Bundle values) {
			PrefsUtil.saveCommonStringPrefs(SAVE_SINA_USER_ID,
					values.getString("uid"));
			PrefsUtil.saveCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN,
					values.getString("access_token"));
			PrefsUtil.saveCommonLongPrefs(SAVE_SINA_EXPIRES, System
					.currentTimeMillis()
					+ Long.parseLong(values.getString("expires_in")) * 1000);
		}

	}

	/**
	 * Handles both the profile reply for login and the post reply for sharing, chosen by
	 * isShareAuth at the moment the reply arrives.
	 */
	private class RequestInfoListener implements RequestListener {

		@Override
		public void onWeiboException(WeiboException e) {
			if (isShareAuth) {
				handleShareResult(false);
				CommonUtil.showToast(BullApplication.getInstance(), "分享失败",
						Toast.LENGTH_SHORT);
			} else {
				if (mLoginListener != null)
					mLoginListener.authFail(102);
			}
		}

		@Override
		public void onComplete(String response) {
			if (isShareAuth) {
				// A share counts as posted only when the reply contains created_at. Any other
				// reply, including null, produces no toast and no recorded result.
				if (response != null && response.contains("created_at")) {
					handleShareResult(true);
					CommonUtil.showToast(BullApplication.getInstance(),
							"分享成功,好东西齐分享!", Toast.LENGTH_SHORT);
				}
			} else {
				// Login fails with 102 on an empty reply, a reply containing error_code, or JSON
				// that cannot be parsed. Name and logo are saved as empty strings when absent.
				if (StringUtil.isNull(response)
						|| response.contains("error_code")) {
					if (mLoginListener != null)
						mLoginListener.authFail(102);
					return;
				}

				User sinaUser = JsonUtil.fromJson(response, User.class);
				if (sinaUser == null) {
					if (mLoginListener != null)
						mLoginListener.authFail(102);
					return;
				}
				PrefsUtil.saveCommonStringPrefs(SAVE_SINA_NICKNAME,
						StringUtil.isNull(sinaUser.screen_name) ? ""
								: sinaUser.screen_name);
				PrefsUtil.saveCommonStringPrefs(SAVE_SINA_USER_LOGO,
						StringUtil.isNull(sinaUser.profile_image_url) ? ""
								: sinaUser.profile_image_url);
				LogUtil.d("----------------userinfoStr = " + response);
				if (mLoginListener != null) {
					// The result is assembled from prefs rather than from the reply, so it carries
					// the uid, token and expiry stored by saveInfo. With no stored uid it reports
					// 101.
					if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs(
							SAVE_SINA_USER_ID, ""))) {
						mLoginListener.authFail(101);
					} else {
						mLoginListener.authSuccess(new AuthUserInfo(
								"03",
								PrefsUtil.getCommonStringPrefs(
										SAVE_SINA_USER_ID, ""),
								PrefsUtil.getCommonStringPrefs(
										SAVE_SINA_NICKNAME, ""),
								PrefsUtil.getCommonStringPrefs(
										SAVE_SINA_USER_LOGO, ""),
								PrefsUtil.getCommonStringPrefs(
										SAVE_SINA_ACCESS_TOKEN, ""), "", "",
								PrefsUtil.getCommonLongPrefs(SAVE_SINA_EXPIRES,
										0)));
					}
				}
			}
		}
	}

	/**
	 * Authorization used only by sharing. It keeps the text to post, and on success saves the new
	 * token and expiry and then posts the text. An invalid session, an error or a cancel ends the
	 * share without posting.
	 */
	private class ShareAuthListener implements WeiboAuthListener {
		public String mContent;

		public ShareAuthListener(String content) {
			mContent = content;
		}

		@Override
		public void onCancel() {
			handleShareResult(false);
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				PrefsUtil.saveCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN,
						values.getString("access_token"));
				PrefsUtil.saveCommonLongPrefs(SAVE_SINA_EXPIRES, System
						.currentTimeMillis()
						+ Long.parseLong(values.getString("expires_in")) * 1000);
				send();
			} else {
				handleShareResult(false);
				CommonUtil.showToast(BullApplication.getInstance(), "授权失败",
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			handleShareResult(false);
		}

		public void send() {
			doSend(mContent);
		}
	}

	/**
	 * Fetches the profile with a plain GET on an AsyncTask, showing a progress dialog while it
	 * runs. The client's connection manager is shut down after the single request. An IOException
	 * leaves the response null, which reaches the listener as a WeiboException, and at login that
	 * becomes failure 102.
	 */
	private void getUserInfo(final String token, final String uid,
			final RequestInfoListener requestListener) {
		final DefaultHttpClient mHttpClient = new SimpleHttpClient()
				.prepare();
		final HttpGet get = new HttpGet(USER_INFO_URL + "?access_token="
				+ token + "&uid=" + uid);

		new AsyncTask<Void, Void, String>() {
			ProgressDialog pd = null;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(mActivity);
				pd.setMessage("正在获取用户信息");
				if (!mActivity.isFinishing())
					pd.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String response = null;
				HttpEntity httpEntity = null;
				try {
					final HttpResponse result = mHttpClient.execute(get);
					httpEntity = result.getEntity();
					response = EntityUtils.toString(httpEntity);

				} catch (IOException e) {
					LogUtil.e(e);
				} finally {
					mHttpClient.getConnectionManager().shutdown();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				// The dialog is dismissed only if the activity is still running; the listener is
				// called either way.
				if (pd != null && !mActivity.isFinishing()) {
					pd.dismiss();
					pd = null;
				}
				if (response != null) {
					requestListener.onComplete(response);
				} else {
					WeiboException e = new WeiboException();
					requestListener.onWeiboException(e);
				}
			}
		}.execute();
	}

	/**
	 * Maps only the two profile fields that the login result needs.
	 */
	public class User {
		@Expose
		public String profile_image_url;

		@Expose
		public String screen_name;
	}

	/**
	 * Posts the status text with the stored token as a UTF-8 form on an AsyncTask; any exception
	 * leaves the status null. The reply goes to a new RequestInfoListener, which reads the outer
	 * isShareAuth, so it is handled as a share only while that flag is true.
	 */
	private void doSend(final String content) {
		final HttpClient mHttpClient = new SimpleHttpClient().prepare();
		final HttpPost post = new HttpPost(SHARE_TEXT_URL);

		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", PrefsUtil
				.getCommonStringPrefs(SAVE_SINA_ACCESS_TOKEN, "")));
		nvps.add(new BasicNameValuePair("status", content));

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String status = null;
				try {
					post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					status = EntityUtils
							.toString(mHttpClient.execute(post).getEntity());
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					mHttpClient.getConnectionManager().shutdown();
				}
				return status;
			}

			@Override
			protected void onPostExecute(String status) {
				new RequestInfoListener().onComplete(status);
			}
		}.execute();
	}

	/**
	 * Lazily creates the shared instance; synchronized so that two first callers get the same
	 * object.
	 */
	public static synchronized SinaAuth getInstance() {
		if (instance == null) {
			instance = new SinaAuth();
		}
		return instance;
	}

	/**
	 * Sets fresh listeners and a new SsoHandler on each call. A still-valid token is cleared with
	 * unAuth first, so login always goes through SDK authorization and never reuses stored values.
	 * Any exception shows a toast, and the login listener gets no callback.
	 */
	@Override
	public void auth(Activity activity, final OnAuthListener mOnAuthListener) {
		try {
			isShareAuth = false;
			mActivity = activity;
			mAuthListener = new UserAuthListener();
			mRequestListener = new RequestInfoListener();
			mLoginListener = mOnAuthListener;
			AuthInfo weiboAuthInfo = new AuthInfo(mActivity, "YOUR_SINA_APP_KEY", REDIRECT_URI, SCOPE);
			mSsoHandler = new SsoHandler(mActivity, weiboAuthInfo);
			if (!isTokenValid()) {
				mSsoHandler.authorize(mAuthListener);
			} else {
				unAuth();
				mSsoHandler.authorize(mAuthListener);
			}
		} catch (Exception e) {
			CommonUtil.showToast(mActivity, "新浪微博出错了", Toast.LENGTH_SHORT);
			LogUtil.e(e);
		}
	}

	/**
	 * Passes the activity result to the SDK so it can finish SSO and call the listener. Before any
	 * authorization there is no handler, and the call is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler == null) {
			return;
		}
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * 发布文字到新浪微博
	 */
	public void sendMsgToSinaWeibo(Activity activity, String content) {
		try {
			isShareAuth = true;
			mActivity = activity;
			// With an unexpired token the text is posted at once. Otherwise a new authorization
			// runs first, and ShareAuthListener posts the text afterwards.
			if (!isTokenValid()) {
				AuthInfo weiboAuthInfo = new AuthInfo(mActivity, "YOUR_SINA_APP_KEY", REDIRECT_URI, SCOPE);
                mSsoHandler = new SsoHandler(mActivity, weiboAuthInfo);
				mSsoHandler.authorize(new ShareAuthListener(content));
			} else {
				doSend(content);
			}
		} catch (Exception e) {
			CommonUtil.showToast(mActivity, "新浪微博分享出错了", Toast.LENGTH_SHORT);
			handleShareResult(false);
			LogUtil.e(e);
		}
	}

	/**
	 * Only success does anything. It reads the share flags saved in common prefs, which default to
	 * -1, and logs a share_suc event. Type 6 also starts ShareLiveTask and logs the live id. Other
	 * types log the video id only for type 1, so type 3, for example, logs an empty info.
	 */
	private void handleShareResult(boolean success) {
		if (success) {
			int shareType = PrefsUtil.getCommonIntPrefs(
					"flag_share_type", -1);
			int shareTarget = PrefsUtil.getCommonIntPrefs(
					"flag_share_target", -1);
			if (shareType == 6) {
				new ShareLiveTask().start();
				Analytics
						.getInstance()
						.event("share_suc",
								"info:"
										+ PrefsUtil
												.getCommonStringPrefs(
														"flag_share_live_lsid",
														""),
								"type:" + shareType, "target:" + shareTarget);
			} else {

				String vid = PrefsUtil.getCommonStringPrefs(
						"flag_share_video_wid", "");
				String info = "";
				if (shareType == 1) {
					info = vid;
				}
				Analytics.getInstance().event("share_suc", "info:" + info,
						"type:" + shareType, "target:" + shareTarget);
			}
		}
	}

	/**
	 * 判断授权是否有效
	 */
	private boolean isTokenValid() {
		// Remaining time is cut to whole seconds, so less than a second left counts as expired:
		// 800 ms left gives 0 and returns false. An unset expiry defaults to 0, which gives a
		// negative result.
		long remain = (PrefsUtil.getCommonLongPrefs(SAVE_SINA_EXPIRES, 0) - System
				.currentTimeMillis()) / 1000;
		return remain > 0;
	}

	/**
	 * Clears all five stored Sina values, which also makes isTokenValid false until a new
	 * authorization saves an expiry.
	 */
	@Override
	public void unAuth() {
		PrefsUtil.deleteCommonKey(SAVE_SINA_NICKNAME);
		PrefsUtil.deleteCommonKey(SAVE_SINA_USER_LOGO);
		PrefsUtil.deleteCommonKey(SAVE_SINA_USER_ID);
		PrefsUtil.deleteCommonKey(SAVE_SINA_ACCESS_TOKEN);
		PrefsUtil.deleteCommonKey(SAVE_SINA_EXPIRES);
	}

}
