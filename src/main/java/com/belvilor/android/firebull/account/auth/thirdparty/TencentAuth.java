/*
 * Signs the user in through the Tencent SDK and reports a profile to an OnAuthListener. auth
 * creates the shared Tencent instance on first use and starts the SDK login with AuthListener. On
 * success, AuthListener stores the open id, access token and absolute expiry in common
 * preferences, loads them into the SDK, and calls getUserInfo. That request is answered by
 * RequestListener, which stores the nickname and avatar and builds an AuthUserInfo from
 * preferences. The host activity must pass its onActivityResult through, or the login result never
 * reaches AuthListener.
 */
package com.belvilor.android.firebull.account.auth.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.IAuth;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.json.JSONObject;

public class TencentAuth implements IAuth {

	public static final String SCOPE = "all";
	/**
	 * Preference keys that keep the login result between sessions; the expiry key holds an
	 * absolute time in milliseconds, not a duration.
	 */
	public static final String SAVE_TENCENT_OPEN_ID = "save_tencent_login_open_id";
	public static final String SAVE_TENCENT_USER_LOGO = "save_tencent_user_logo";
	public static final String SAVE_TENCENT_NICKNAME = "save_tencent_user_nickname";
	public static final String SAVE_TENCNET_ACCESS_TOKEN = "save_tencent_login_access_token";
	public static final String SAVE_TENCNET_EXPIRES = "save_tencent_login_expires";
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Static so that initOpenidAndToken can reach it; it is created by auth or isSupportSSOLogin
	 * and is null until one of them runs.
	 */
	public static Tencent mTencent;
	public AuthListener mAuthListener;
	public RequestListener mRequestListener;
	public OnAuthListener mLoginListener;
	public Activity mContext;
	public static TencentAuth mInstance;

	/**
	 * Lazily creates one shared instance; all listeners and state live on that single object.
	 */
	public synchronized static TencentAuth getInstance() {
		if (mInstance == null) {
			mInstance = new TencentAuth();
		}
		return mInstance;
	}

	/**
	 * getString throws when a key is missing, and the exception is only logged; the SDK is updated
	 * only when all three values are non-empty.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
			LogUtil.e(e);
		}
		
	}

	/**
	 * Subtracting now from the stored expiry and dividing by 1000 requires at least one whole
	 * second left: an expiry of now + 1500 ms gives 1 and passes, while now + 800 ms gives 0 and
	 * fails. The stored token must also be non-empty.
	 */
	private boolean isTokenValid() {
		long expires = PrefsUtil.getCommonLongPrefs(SAVE_TENCNET_EXPIRES, 0) - System.currentTimeMillis();
		if (expires / 1000 > 0 && !TextUtils.isEmpty(PrefsUtil.getCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, ""))) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void auth(Activity activity, OnAuthListener listener) {
		mContext = activity;
		if (mTencent == null)
			mTencent = Tencent.createInstance(APP_ID, activity);
		mAuthListener = new AuthListener();
		mRequestListener = new RequestListener();
		mLoginListener = listener;
		// Both branches log in again; when a stored token is still valid, unAuth first logs out
		// and clears the stored profile, so the new login always replaces the old data.
		if (!isTokenValid()) {
			mTencent.login(mContext, SCOPE, mAuthListener);
		} else {
			unAuth();
			mTencent.login(mContext, SCOPE, mAuthListener);
		}
	}

	public void getUserInfo() {
		// Shows a progress dialog on the UI thread, issues the user-info request off it, and
		// routes the answer to mRequestListener.
		new AsyncTask<Void, Void, Void>() {
			public ProgressDialog pd = null;

			@Override
			public void onPreExecute() {
				pd = new ProgressDialog(mContext);
				pd.setMessage("正在获取用户信息");
				if (!mContext.isFinishing()) {
					pd.show();
				}
			}

			@Override
			public Void doInBackground(Void... params) {
				UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
				info.getUserInfo(mRequestListener);
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				// The dialog is dismissed only while the activity is alive, because dismissing it
				// on a finishing activity can fail.
				if (pd != null && !mContext.isFinishing()) {
					pd.dismiss();
					pd = null;
				}
			}
		}.execute();
	}

	public boolean isSupportSSOLogin(Activity activity) {
		if (mTencent == null)
			mTencent = Tencent.createInstance(APP_ID, activity);
		return mTencent.isSupportSSOLogin(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If auth and isSupportSSOLogin have never run, activity results are dropped.
		if (mTencent != null) {
			// The SDK routes the login activity result to mAuthListener; the second check passes
			// matching results to handleResultData only when the SDK did not handle them.
			boolean handled = Tencent.onActivityResultData(requestCode, resultCode, data, mAuthListener);
			// API request code with a login result code
			if (!handled && requestCode == 10100) {
				if (resultCode == 11101) {
					Tencent.handleResultData(data, mAuthListener);
				}
			}
		}
	}

	private class AuthListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty response both report code 100 and stop before anything is stored.
			if (response == null) {
				if (mLoginListener != null) {
					mLoginListener.authFail(100);
				}
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse.length() == 0) {
				if (mLoginListener != null) {
					mLoginListener.authFail(100);
				}
				return;
			}
			try {
				PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_OPEN_ID, jsonResponse.optString("openid"));
				PrefsUtil.saveCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, jsonResponse.optString("access_token"));
				// expires_in is in seconds, so it is converted to milliseconds and added to now:
				// "7200" becomes now + 7,200,000. A missing or non-numeric value makes parseLong
				// throw, which goes to the catch block.
				PrefsUtil.saveCommonLongPrefs(SAVE_TENCNET_EXPIRES, System.currentTimeMillis() + Long.parseLong(jsonResponse.optString("expires_in")) * 1000);
				initOpenidAndToken(jsonResponse);
			} catch (Exception e) {
				// Any failure while storing reports code 100 through onError and skips the
				// user-info request.
				onError(null);
				return;
			}
			getUserInfo();
		}

		@Override
		public void onError(UiError error) {
			if (mLoginListener != null) {
				mLoginListener.authFail(error == null ? 100 : error.errorCode);
			}
		}

		/**
		 * Cancelling reports nothing to mLoginListener, so the caller receives neither success nor
		 * failure.
		 */
		@Override
		public void onCancel() {
		}
	}

	private class RequestListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			JSONObject userInfoJson = (JSONObject) response;
			if (userInfoJson == null) {
				if (mLoginListener != null) {
					mLoginListener.authFail(102);
				}
			} else {
				// Each key is stored only if present; otherwise the value already held under that
				// key is used when AuthUserInfo is built below.
				if (userInfoJson.has("nickname")) {
					PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_NICKNAME, userInfoJson.optString("nickname"));
				}
				if (userInfoJson.has("figureurl_qq_2")) {
					PrefsUtil.saveCommonStringPrefs(SAVE_TENCENT_USER_LOGO, userInfoJson.optString("figureurl_qq_2"));
				}
				LogUtil.d("----------------userinfoStr = " + userInfoJson.toString());
				if (mLoginListener != null) {
					// The open id comes from preferences written by AuthListener; an empty one
					// reports code 101 even though user info arrived.
					if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_OPEN_ID, ""))) {
						mLoginListener.authFail(101);
					} else {
						// Builds the result with type "01" and empty strings in two slots.
						AuthUserInfo info = new AuthUserInfo("01", PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_OPEN_ID, ""),
								PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_NICKNAME, ""), PrefsUtil.getCommonStringPrefs(SAVE_TENCENT_USER_LOGO, ""),
								PrefsUtil.getCommonStringPrefs(SAVE_TENCNET_ACCESS_TOKEN, ""), "", "", PrefsUtil.getCommonLongPrefs(SAVE_TENCNET_EXPIRES, 0));
						mLoginListener.authSuccess(info);
					}
				}
			}
		}

		@Override
		public void onError(UiError error) {
			if (mLoginListener != null) {
				mLoginListener.authFail(error == null ? 102 : error.errorCode);
			}
		}

		@Override
		public void onCancel() {
		}
	}

	@Override
	public void unAuth() {
		// Logs out of the SDK first, then deletes every stored Tencent key, so isTokenValid
		// returns false afterwards.
		mTencent.logout(mContext);
		PrefsUtil.deleteCommonKey(SAVE_TENCENT_USER_LOGO);
		PrefsUtil.deleteCommonKey(SAVE_TENCENT_NICKNAME);
		PrefsUtil.deleteCommonKey(SAVE_TENCENT_OPEN_ID);
		PrefsUtil.deleteCommonKey(SAVE_TENCNET_ACCESS_TOKEN);
		PrefsUtil.deleteCommonKey(SAVE_TENCNET_EXPIRES);
	}
}
