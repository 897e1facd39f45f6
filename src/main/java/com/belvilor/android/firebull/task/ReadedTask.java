/*
 * Posts to the getReaded endpoint using the POST parameters that PostParams returns for that URL.
 * post() starts the request with TaskReturnContent parsing. Both the response and network errors
 * are ignored. A 403 auth failure is the only outcome with an effect: it logs the user out.
 */
package com.belvilor.android.firebull.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.TaskReturnContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class ReadedTask extends GsonRequestWrapper<TaskReturnContent>{

	@Override
	public String generalUrl() {
		return WaquAPI.getInstance().getReaded;
	}

	@Override
	public void onSuccess(TaskReturnContent c) {

	}

	@Override
	public void onError(int errorNo, VolleyError error) {

	}

	@Override
	public void onAuthFailure(int errorNo) {
		// Auth failure codes other than 403 are ignored.
		if(errorNo == 403) {
			BullApplication.getInstance().logout("");
		}
	}

	@Override
	public ArrayMap<String, String> getPostParams() {
		return PostParams.getPostParams(WaquAPI.getInstance().getReaded);
	}

	public void post() {
		start(1,TaskReturnContent.class);
	}
}
