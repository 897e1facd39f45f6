/*
 * Tells the server the user is signing out, using a URL whose query is built from ParamBuilder's
 * parameter list, and reports back through one callback.
 */
package com.belvilor.android.firebull.account.action;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.account.IAccountAction;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;

public class LogoutAction extends StringRequestWrapper implements IAccountAction {

	public OnLogoutListener mListener;

	public LogoutAction(OnLogoutListener logoutListener) {
		mListener = logoutListener;
	}

	public void doAction() {
		// Type 0, unlike the post-based actions, so no getPostParams override is needed; all
		// parameters travel in the URL from generalUrl.
		start(0);
	}

	@Override
	public String generalUrl() {
		ParamBuilder paramBuilder = new ParamBuilder();
		String url = WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
				WaquAPI.getInstance().USER_LOGOUT);
		return url;
	}

	@Override
	public void onAuthFailure(int errorCode) {
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	@Override
	public void onSuccess(String response) {
		if (mListener != null) {
			mListener.onLogoutSuccess();
		}
	}

	public static interface OnLogoutListener {

		void onLogoutSuccess();

	}
}
