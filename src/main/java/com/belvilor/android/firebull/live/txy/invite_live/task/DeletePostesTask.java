/*
 * Deletes a list of posters by POSTing their ids, joined with commas, to the LIVE_DELETE_POSTERS
 * endpoint. A progress dialog opens in onPreExecute. In every outcome the listener is told first,
 * and the dialog is then cancelled and its field cleared. Success needs a non-null body whose
 * success flag is set.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.model.Poster;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.List;

public class DeletePostesTask extends GsonRequestWrapper<ResultInfoContent> {
	public List<Poster> posters;
	public Context mContext;
	public ProgressDialog progressDialog;
	public DeletePostersListener mListener;
	public DeletePostesTask(Context context, List<Poster> posters, DeletePostersListener listener) {
		this.mContext = context;
		this.posters = posters;
		this.mListener = listener;
	}

	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().LIVE_DELETE_POSTERS;
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		// comma-separated poster ids
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < posters.size(); i++) {
			// No comma follows the last id; e.g. ids 5, 8 and 13 give "5,8,13", a single id gives
			// "5", and an empty list sends an empty string.
			sb.append(posters.get(i).id + (i == posters.size() - 1 ? "" : ","));
		}
		params.put("posterId", sb.toString());
		return params;
	}
	
	@Override
	public void onPreExecute() {
		// The base pre-execute step runs before the dialog is shown.
		super.onPreExecute();
		progressDialog = MProgressDialog.dialog(mContext, "删除封面图中");
	}

	@Override
	public void onSuccess(ResultInfoContent t) {
		if (mListener != null) {
			// A null body and a body with success false both count as failure.
			if (t != null && t.success) {
				mListener.onDeletePostersSuccess();
			}else {
				mListener.onDeletePostersFail();
			}
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			// Clearing the field means a later callback finds no dialog and skips cancel.
			progressDialog = null;
		}
	}

	@Override
	public void onError(int code, VolleyError error) {
		// When offline a toast is shown too; either way the listener is told of the failure and
		// the dialog is closed.
		if (!NetworkUtil.isConnected(mContext)) {
			CommonUtil.showToast(mContext,"网络未链接，请检查后重试", Toast.LENGTH_LONG);
		}
		if (mListener != null) {
			mListener.onDeletePostersFail();
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	public interface DeletePostersListener {
		public void onDeletePostersSuccess();
		
		public void onDeletePostersFail();
	}
	
	@Override
    public void onAuthFailure(int code) {
		if (mListener != null) {
			mListener.onDeletePostersFail();
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
    }
}
