/*
 * Posts a record of a live-room share, adding the lsid stored in common preferences to the base
 * POST parameters for this URL. The response's success flag is only logged. Auth failures and
 * errors are ignored, and no caller is notified of the outcome.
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
import com.belvilor.android.framework.utils.PrefsUtil;

public class ShareLiveTask extends GsonRequestWrapper<ResultInfoContent> {

	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().RECORD_SHARE_LIVE;
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> param = PostParams.getPostParams(generalUrl());
		// With no saved lsid, an empty string is sent; the request still goes out.
		String lsid = PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", "");
		param.put("lsid",lsid);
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
	
	public void start() {
		super.start(Request.Method.POST,ResultInfoContent.class);
	}
	
}
