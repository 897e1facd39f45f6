/*
 * Fetches earlier registration info with a GET, carrying no extra parameters, to the
 * LIVE_REGISTER_OLD_INFO endpoint, and forwards the result to the listener. It holds no context
 * and shows no dialog or toast. A network error and an auth failure both report failure.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.RegisterOldInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class RegisterOldInfoTask extends GsonRequestWrapper<RegisterOldInfoContent> {

	public RegisterOldInfoListener mListener;
	public RegisterOldInfoTask(RegisterOldInfoListener listener) {
		super();
		mListener = listener;
	}
	
	@Override
	public String generalUrl() {
		ParamBuilder params = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
        		WaquAPI.getInstance().LIVE_REGISTER_OLD_INFO);
	}
	
	@Override
	public void onSuccess(RegisterOldInfoContent t) {
		if (mListener == null) {
			return;
		}
		// A null body triggers neither callback, so in that case the listener hears nothing.
		if (t != null) {
			mListener.getOldInfoSuccess(t);
		}
	}

	@Override
	public void onError(int code, VolleyError error) {
		if (mListener != null) {
			mListener.getOldInfoFail();
		}
	}

	public interface RegisterOldInfoListener {
		public void getOldInfoSuccess(RegisterOldInfoContent t);
		
		public void getOldInfoFail();
	}
	
	/**
	 * Auth failures are reported the same way as network errors, and the code is ignored.
	 */
	@Override
    public void onAuthFailure(int code) {
		if (mListener != null) {
			mListener.getOldInfoFail();
		}
    }
}
