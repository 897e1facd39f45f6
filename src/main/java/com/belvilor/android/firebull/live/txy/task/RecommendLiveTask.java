/*
 * Requests recommended live rooms for an anchor and a live session and passes the parsed
 * LiveContent to GetRecommendLivesListener. Callers build the task with the anchor id and lsid,
 * then start it through the inherited wrapper.
 */
package com.belvilor.android.firebull.live.txy.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

/**
 * 获取推荐直播
 *
 */
public class RecommendLiveTask extends GsonRequestWrapper<LiveContent> {

	public Context mContext;
	public String lsid;
	public String mAnchor;
	public GetRecommendLivesListener mListener;

	public RecommendLiveTask(Context context, String anchor, String lsid, GetRecommendLivesListener listener) {
		this.mContext = context;
		this.mAnchor = anchor;
		this.lsid = lsid;
		this.mListener = listener;
	}

	@Override
	public String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		// Both ids are appended as given, with no null check here. The page size is fixed at 4.
		builder.append("anchorid", mAnchor);
		builder.append("lsid", lsid);
		builder.append("size", 4);
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_LIVE_RECOMMOND_LIVES);
	}

	/**
	 * On auth failure the listener is not called, so neither listener method fires on this path.
	 */
	@Override
	public void onAuthFailure(int errorCode) {
	}

	@Override
	public void onError(int errorCode, VolleyError error) {
		if (mListener != null) {
			mListener.onGetRecommendLivesFail();
		}
	}

	@Override
	public void onSuccess(LiveContent content) {
		// The content is handed over as received, with no null or success check, so the listener
		// must handle both cases itself.
		if (mListener != null) {
			mListener.onGetRecommendLivesSuccess(content);
		}
	}

	public interface GetRecommendLivesListener {
		void onGetRecommendLivesSuccess(LiveContent content);
		void onGetRecommendLivesFail();
	}
}
