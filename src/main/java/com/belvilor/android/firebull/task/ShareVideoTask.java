/*
 * Posts a share record for one video id. start stores the id in mWid, and getPostParams adds it to
 * the request when the request is built. The result is only logged, and failures are ignored.
 */
package com.belvilor.android.firebull.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class ShareVideoTask extends GsonRequestWrapper<ResultInfoContent> {

	/**
	 * Set only by start, and read by getPostParams.
	 */
	public String mWid;
	
	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().RECORD_SHARE_VIDEO;
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> param = PostParams.getPostParams(generalUrl());
		param.put("wid",mWid);
		return  param;
	}
	
	@Override
	public void onSuccess(ResultInfoContent result) {
		if(result != null) {
			LogUtil.d("---------result " + result.success);
		}
	}

	@Override
	public void onAuthFailure(int error) {
		
	}

	@Override
	public void onError(int error, VolleyError volleyError) {
		
	}
	
	public void start(String wid) {
		// An id that StringUtil.isNull rejects sends nothing and leaves mWid as it was.
		if(StringUtil.isNull(wid)) {
			return;
		}
		// Must be assigned before super.start so the POST parameters carry this id.
		mWid = wid;
		super.start(Request.Method.POST,ResultInfoContent.class);
	}
	
}
