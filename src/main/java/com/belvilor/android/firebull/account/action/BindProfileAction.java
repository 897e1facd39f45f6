/*
 * Posts a profile value to the profile-binding endpoint and reports the outcome as a plain success
 * or failure callback. The endpoint URL is also passed to PostParams.getPostParams, which builds
 * the base map before the profile field is added.
 */
package com.belvilor.android.firebull.account.action;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.account.IAccountAction;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;

public class BindProfileAction extends StringRequestWrapper implements IAccountAction {

	public String mProfile;
	public OnBindProfileListener mListener;

	public BindProfileAction(String profile, OnBindProfileListener listener) {
		mProfile = profile;
		mListener = listener;
	}

	@Override
	public void doAction() {
		// Type 1 is the one used by the actions that supply getPostParams. The logout action uses
		// 0 and puts its parameters in the URL instead.
		start(1);
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().USER_BIND_PROFILE);
		params.put("profile", mProfile);
		return params;
	}

	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().USER_BIND_PROFILE;
	}

	@Override
	public void onAuthFailure(int errorCode) {
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		// The listener is optional; with none set, the outcome is simply dropped.
		if (mListener != null) {
			mListener.onBindProfileFail();
		}
	}

	@Override
	public void onSuccess(String response) {
		if (mListener != null) {
			mListener.onBindProfileSuccess();
		}
	}

	public static interface OnBindProfileListener {

		void onBindProfileSuccess();

		void onBindProfileFail();
	}
}
