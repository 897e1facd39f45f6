/*
 * Fetches a live anchor's user info with a GET request and reports the result through
 * LiveUserInfoListener. The caller builds the task with a uid and a listener, then calls start().
 * generalUrl builds the query, and the wrapper then calls back into one of onAuthFailure, onError
 * or onSuccess.
 */
package com.belvilor.android.firebull.live.txy.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 获取主播信息
 *
 */
public class LiveAnchorInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

	public Context mContext;
	public String uid;
	public LiveUserInfoListener mListener;

	public LiveAnchorInfoTask(Context context, String uid, LiveUserInfoListener listener) {
		this.mContext = context;
		this.uid = uid;
		this.mListener = listener;
	}

	@Override
	public String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		// When uid fails the isNotNull check, the anchor parameter is left out and the request
		// goes out without it.
		if (StringUtil.isNotNull(uid)) {
			builder.append("anchor", uid);
		}
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_USER_INFO);
	}

	@Override
	public void onAuthFailure(int errorCode) {
		CommonUtil.showToast("获取用户信息失败");
		if (mListener != null) {
			mListener.getUserInfoFail();
		}
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		CommonUtil.showToast("获取用户信息失败");
		if (mListener != null) {
			mListener.getUserInfoFail();
		}
	}

	@Override
	public void onSuccess(LiveUserInfoContent content) {
		// A null body, or a parsed body whose success flag is false, is reported to the listener
		// as a failure. Unlike the two error paths, no toast is shown here.
		if (content != null && content.success) {
			if (mListener != null) {
				mListener.getUserInfoSuccess(content);
			}
		} else {
			if (mListener != null) {
				mListener.getUserInfoFail();
			}
		}
	}

	/**
	 * Passing the class lets the wrapper parse the JSON response into LiveUserInfoContent.
	 */
	public void start() {
		start(LiveUserInfoContent.class);
	}

	public interface LiveUserInfoListener {
		void getUserInfoSuccess(LiveUserInfoContent content);
		void getUserInfoFail();
	}
}
