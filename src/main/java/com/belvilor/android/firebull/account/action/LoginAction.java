/*
 * Signs a user in after third-party authorisation and hands the returned UserInfo to the listener.
 * The post carries either the bare WeChat code or the full third-party profile. generalUrl picks
 * the endpoint from the auth info, and getPostParams repeats that choice by comparing URLs.
 * Changing the rule in generalUrl alone would send a body that no longer matches its endpoint.
 */
package com.belvilor.android.firebull.account.action;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.account.IAccountAction;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

public class LoginAction extends GsonRequestWrapper<UserInfo> implements IAccountAction {

	public AuthUserInfo mUserInfo;
	public OnLoginListener mListener;

	public LoginAction(AuthUserInfo authUserInfo, OnLoginListener onLoginListener) {
		mUserInfo = authUserInfo;
		mListener = onLoginListener;
	}

	@Override
	public void doAction() {
		start(1, UserInfo.class);
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		// WeixinAuth hands on only the authorisation code (token), which the backend exchanges.
		if (WaquAPI.getInstance().USER_WECHAT_LOGIN.equals(generalUrl())) {
			params.put("code", mUserInfo.token);
			return params;
		}
		// Example: type "02" with snsId set goes to USER_LOGIN and, through the check below, also
		// carries unionId; other types leave it out.
		params.put("thirdPartyId", mUserInfo.snsId);
		params.put("source", mUserInfo.type);
		params.put("picAddress", mUserInfo.profileUrl);
		params.put("nickName", mUserInfo.nickname);
		if ("02".equals(mUserInfo.type)) {
			params.put("unionId", mUserInfo.unionid);
		}
		return params;
	}

	@Override
	public String generalUrl() {
		// WeChat without an openid (the code only) signs in at USER_WECHAT_LOGIN.
		if ("02".equals(mUserInfo.type) && mUserInfo.snsId == null) {
			return WaquAPI.getInstance().USER_WECHAT_LOGIN;
		}
		return WaquAPI.getInstance().USER_LOGIN;
	}

	@Override
	public void onAuthFailure(int errorCode) {
		if (mListener != null) {
			mListener.onLoginAuthFailure(errorCode);
		}
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onLoginFail(errorCode);
		}
	}

	@Override
	public void onSuccess(UserInfo result) {
		if (null != result) {
			// The profile from the server is overwritten with the one kept in preferences before
			// the listener sees it. A null result skips this step and reaches the listener as
			// null.
			result.profile = PrefsUtil.getProfile();
		}

		if (mListener != null) {
			mListener.onLoginSuccess(result);
		}
	}

	public static interface OnLoginListener {

		void onLoginSuccess(UserInfo result);

		void onLoginAuthFailure(int errorCode);

		void onLoginFail(int errorCode);
	}

}
