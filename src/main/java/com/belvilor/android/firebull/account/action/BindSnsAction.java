/*
 * Binds a third-party account to the user by posting its authorisation token, choosing between the
 * Weixin and Alipay bind endpoints by bind type. The same type code picks both the URL and the
 * token's field name. Every listener callback echoes that code, so one listener can serve both
 * kinds of bind.
 */
package com.belvilor.android.firebull.account.action;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.account.BindSnsListener;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BindSnsContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class BindSnsAction extends GsonRequestWrapper<BindSnsContent> {

	public BindSnsListener mBindSnsListener;

	public AuthUserInfo mAuthUserInfo;

	public String mBindType;

	public BindSnsAction(String bindType, AuthUserInfo authUserInfo, BindSnsListener bindSnsListener) {
		mBindType = bindType;
		mAuthUserInfo = authUserInfo;
		mBindSnsListener = bindSnsListener;
	}

	public void doAction() {
		start(1, BindSnsContent.class);
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		// mAuthUserInfo must be non-null here. Type "02" sends the token as code. Any other type,
		// null included, sends it as authCode, matching the Alipay endpoint that generalUrl picks.
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		if ("02".equals(mBindType)) {
			params.put("code", mAuthUserInfo.token);
		} else {
			params.put("authCode", mAuthUserInfo.token);
		}
		return params;
	}

	@Override
	public String generalUrl() {
		if ("02".equals(mBindType)) {
			return WaquAPI.getInstance().BIND_WEIXIN;
		} else {
			return WaquAPI.getInstance().BIND_ALIPAY;
		}
	}

	@Override
	public void onAuthFailure(int errorCode) {
		if (mBindSnsListener != null) {
			mBindSnsListener.onBindFail(mBindType, "");
		}
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		if (mBindSnsListener != null) {
			mBindSnsListener.onBindFail(mBindType, "");
		}
	}

	@Override
	public void onSuccess(BindSnsContent result) {
		if (mBindSnsListener != null) {
			// A response can parse and still report failure. A null body or success false becomes
			// onBindFail, carrying the server's msg when there is one and an empty string
			// otherwise.
			if(result != null && result.success)
				mBindSnsListener.onBindSuccess(mBindType, result);
			else
				mBindSnsListener.onBindFail(mBindType, result == null ? "" :result.msg);
		}
	}

}
