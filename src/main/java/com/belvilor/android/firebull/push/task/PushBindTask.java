/*
 * Sends the stored push client id to the server's push-config endpoint while a user is logged in,
 * once per id. start reads the id from preferences into mGetuiCid before issuing the request, so
 * generalUrl builds its query from it. onSuccess sets the bound flag that makes later start calls
 * return early. A failed request leaves the flag unset, so the next start tries again.
 */
package com.belvilor.android.firebull.push.task;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 推送绑定操作
 */
public class PushBindTask extends StringRequestWrapper {

	public String mGetuiCid;

	@Override
	public String generalUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("clientId",mGetuiCid);
		return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PUSH_CONFIG);
	}

	@Override
	public void onError(int errorNo,VolleyError error) {
		LogUtil.d("-----push "+"PushBindTask error:"+errorNo);
	}

	@Override
	public void onAuthFailure(int errorNo) {
	}

	@Override
	public void start(){
		if(!Session.getInstance().isLogined()){
			return;
		}
		if(PrefsUtil.getCommonBooleanPrefs("push_identifier_binded",false)){
			return;
		}
		mGetuiCid =  PrefsUtil.getCommonStringPrefs("push_bind_cid_value",null);
		if(TextUtils.isEmpty(mGetuiCid)){
			return;
		}
		// mGetuiCid must be set before this call because the request URL is generated from it.
		super.start(1);
	}

	@Override
	public void onSuccess(String response) {
		LogUtil.d("-----push "+"PushBindTask onSuccess:"+mGetuiCid);
		PrefsUtil.saveCommonBooleanPrefs("push_identifier_binded",true);
	}
}
