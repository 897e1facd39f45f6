/*
 * Ends a live session by POSTing the lsid of the given Live to the CLOSE_LIVE endpoint.
 * onPreExecute tells the listener first and only then shows a dialog when isShowDialog is set. A
 * non-null response reports success and clears the current user's stored live_lsid preference; a
 * null response, an error or an auth failure report failure. In every outcome the dialog, if one
 * was made, is dismissed after the listener call.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;

public class CloseLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {
	public Live live;
	public Context mContext;
	public ProgressDialog progressDialog; 
	public boolean isShowDialog;
	public CloseLiveListener mListener;
	public CloseLiveTask(Context context, Live L, boolean isShow, CloseLiveListener listener) {
		this.live = L;
		this.mListener = listener;
		this.isShowDialog = isShow;
		this.mContext = context;
	}
	
	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().CLOSE_LIVE;
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		// Base parameters come from PostParams for this URL; live is read directly, so it must be
		// non-null when the request is built.
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		params.put("lsid", live.lsid);
		return params;
	}
	
	@Override
	public void onPreExecute() {
		if (mListener != null) {
			// The listener hears about the close before the dialog appears.
			mListener.onCloseLivePre();
		}
		if (isShowDialog) {
			progressDialog = MProgressDialog.dialog(mContext, "结束直播..");
		}
	}

	@Override
	public void onSuccess(LiveUserInfoContent t) {
		// The stored lsid is cleared only inside this listener check, so a task built with a null
		// listener leaves it in place.
		if (mListener != null) {
			if (t != null) {
				mListener.onCloseLiveSuccess(t);
				UserInfo u = Session.getInstance().getCurUserInfo();
				if (u != null) {
					// The preference is cleared after the success callback runs, so the callback
					// can still read the old value.
					PrefsUtil.setLiveLsid(u, "live_lsid","");
				}
				
			}else{
				mListener.onCloseLiveFail();
			}
		}
		
		if (mContext != null) {
			// progressDialog stays null when isShowDialog was false, and then nothing is
			// dismissed.
			if (progressDialog != null) {
				MProgressDialog.dismiss(progressDialog);
			}
		}
		
	}

	@Override
	public void onError(int code, VolleyError error) {
		if (mListener != null) {
			mListener.onCloseLiveFail();
		}
		
		if (mContext != null) {
			if (progressDialog != null) {
				MProgressDialog.dismiss(progressDialog);
			}
		}
	}

	
	public interface CloseLiveListener {
		
		public void onCloseLivePre();
		
		public void onCloseLiveSuccess(LiveUserInfoContent t);
		
		public void onCloseLiveFail();
	}
	
	@Override
    public void onAuthFailure(int code) {
		if (mListener != null) {
			mListener.onCloseLiveFail();
		}
		
		if (mContext != null) {
			if (progressDialog != null) {
				MProgressDialog.dismiss(progressDialog);
			}
		}
    }
}
