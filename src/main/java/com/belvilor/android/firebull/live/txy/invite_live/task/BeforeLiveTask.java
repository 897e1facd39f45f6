/*
 * Asks the LIVE_BEFORE endpoint, by a GET with no extra parameters, whether a live can start,
 * showing a progress dialog from onPreExecute until the request ends. Each outcome dismisses the
 * dialog and then reports to the listener: success only when the returned content has its success
 * flag set. A null body, a network error and an auth failure are all reported as a failure with
 * isAnchor true and no message. An auth failure with code 403 also logs the user out once the
 * listener has been told.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LivePosterAvailableContent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class BeforeLiveTask extends GsonRequestWrapper<LivePosterAvailableContent> {
	
	public Context mContext;
	public BeforeLiveListener mListener;
	public ProgressDialog dialog;
	public BeforeLiveTask(Context context, BeforeLiveListener listener) {
		super();
		this.mContext = context;
		this.mListener = listener;
	}
	
	@Override
	public String generalUrl() {
		ParamBuilder params = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
        		WaquAPI.getInstance().LIVE_BEFORE);
	}
	
	@Override
	public void onPreExecute() {
		dialog = MProgressDialog.dialog(mContext, R.string.live_auth_loading);
	}
	
	@Override
	public void onSuccess(LivePosterAvailableContent t) {
		// The dialog is dismissed only while a context is held; dismissal comes before any
		// listener call.
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener == null) {
			return;
		}
		// A null body is reported exactly like a network error, so the listener cannot tell them
		// apart.
		if (t == null) {
			mListener.onGetDataFail(true,null);
			return;
		}
		if (t.success) {
			mListener.onGetDataSuccess(t);
		} else {
			// A server-side refusal passes on the server's own anchor flag and message.
			mListener.onGetDataFail(t.isAnchor, t.msg);
		}
	}
	
	@Override
	public void onError(int code, VolleyError e) {
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener != null) {
			mListener.onGetDataFail(true,null);
		}
	}
	
	public interface BeforeLiveListener {
		public void onGetDataSuccess(LivePosterAvailableContent t);
		
		public void onGetDataFail(boolean isAnchor, String msg);
	}

	
	@Override
    public void onAuthFailure(int code) {
		if (mContext != null) {
			MProgressDialog.dismiss(dialog);
		}
		if (mListener != null) {
			mListener.onGetDataFail(true,null);
		}
		// Logout runs after the listener call, so the listener still sees the failure first.
		if (code == 403) {
			BullApplication.getInstance().logout(null);
		}
    }
}
