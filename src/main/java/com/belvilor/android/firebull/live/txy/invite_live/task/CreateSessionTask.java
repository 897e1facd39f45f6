/*
 * Creates a live session by POSTing a poster URL, a name, an optional start time and a set of
 * option flags to the CREATE_SESSION endpoint. getPostParams always sends posterUrl and name,
 * sends startTime, topic and source only when StringUtil reports them non-null, and adds isRecord
 * and chatRoomId only for a start time of "0". Four boolean flags are always sent as "true" or
 * "false". Success forwards the content unchanged, even when null; an error or an auth failure
 * shows a toast and then reports failure.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CreateSessionTask extends GsonRequestWrapper<LiveUserInfoContent>{

	public Context mContext;
	public String mLiveName;
	public String mLiveTime;
	public String chatRoomId;
	public boolean isRecord;
	public String topicCid;
	public String postUrl;
	public String source;
	public boolean activateMic;
	public boolean openSignedMatch;
	public boolean receiveWacoin;
	public boolean autoShowCity;
	public CreateSeesionListener mListener;
	/**
	 * The flag parameters arrive in a different order from the fields, and autoCallCity is stored
	 * as autoShowCity, so callers must match the parameter order rather than the field order.
	 */
	public CreateSessionTask(Context context, String postUrl, String name, String startTime, String chatRoomId,
			boolean isRecord, String topicCid, String source, boolean receiveWacoin, boolean activateMic, boolean autoCallCity, boolean openSignedMatch,
			CreateSeesionListener listener) {
		super();
		this.mListener = listener;
		this.mLiveName = name;
		this.mLiveTime = startTime;
		this.mContext = context;
		this.chatRoomId = chatRoomId;
		this.isRecord = isRecord;
		this.topicCid = topicCid;
		this.postUrl = postUrl;
		this.source = source;
		this.activateMic = activateMic;
		this.openSignedMatch = openSignedMatch;
		this.receiveWacoin = receiveWacoin;
		this.autoShowCity = autoCallCity;
	}
	
	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().CREATE_SESSION;
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
		params.put("posterUrl", postUrl);
		params.put("name", mLiveName);
		if (StringUtil.isNotNull(mLiveTime)) {
			params.put("startTime", mLiveTime);
		}
		// Only the exact string "0" adds these keys; e.g. mLiveTime "0" sends startTime=0,
		// isRecord and chatRoomId, while any other value or null omits both.
		if ("0".equals(mLiveTime)) {
			params.put("isRecord", String.valueOf(isRecord));
			params.put("chatRoomId", chatRoomId);
		}
		if (StringUtil.isNotNull(topicCid)) {
			params.put("topic", topicCid);
		}
		if (StringUtil.isNotNull(source)) {
			params.put("source", source);
		}
		params.put("openSignedMatch", String.valueOf(openSignedMatch));
		params.put("activateMic", String.valueOf(activateMic));
		params.put("receiveWacoin", String.valueOf(receiveWacoin));
		// The key is sent exactly as spelled here and carries autoShowCity.
		params.put("antoCalCity", String.valueOf(autoShowCity));
		return params;
	}

	@Override
	public void onSuccess(LiveUserInfoContent t) {
		if(mListener != null){
			// A null body still counts as success here, so the listener must handle a null
			// argument.
			mListener.onCreateSessionSuccess(t);
		}
	}

	@Override
	public void onError(int code, VolleyError error) {
		LogUtil.d("-------------onError--- " + code);
		// A network error uses the live_create_fail text, while an auth failure shows the
		// net_error text instead.
		CommonUtil.showToast(mContext, R.string.live_create_fail, Toast.LENGTH_LONG);
		if (mListener != null) {
			mListener.onCreateSessionFail();
		}
	}

	
	public interface CreateSeesionListener {
		
		public void onCreateSessionSuccess(LiveUserInfoContent t);
		
		public void onCreateSessionFail();
	}
	
	@Override
    public void onAuthFailure(int code) {
		// mContext is dereferenced directly here, so it must be non-null when an auth failure
		// arrives.
		CommonUtil.showToast(mContext,mContext.getString(R.string.net_error), Toast.LENGTH_LONG);
		if (mListener != null) {
			mListener.onCreateSessionFail();
		}
    }
}
