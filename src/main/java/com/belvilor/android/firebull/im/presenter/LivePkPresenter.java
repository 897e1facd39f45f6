/*
 * Requests a PK authentication signature from the server for inviting another anchor, and reports
 * the outcome to a LiveGetPkSignView. The request posts the invited uid to PK_AUTHENTIC. On
 * success, the room id, lsid and key from the response are passed back together with the caller's
 * own arguments.
 */
package com.belvilor.android.firebull.im.presenter;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.PkSignContent;
import com.belvilor.android.firebull.im.viewfeatures.LiveGetPkSignView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public class LivePkPresenter {

	public LiveGetPkSignView mSignView;

	public LivePkPresenter(LiveGetPkSignView signView) {
		mSignView = signView;
	}

	/**
	 * isRetryLink and pkAcceptUid are not sent except as invitedUid, and they are echoed back
	 * unchanged in the success callback. Auth failures and network errors both give the same
	 * failure text. A success whose pkAuthenticWrapper is null calls neither callback.
	 */
	public void getPkSign(boolean isRetryLink, String pkAcceptUid) {
		new GsonRequestWrapper<PkSignContent>() {

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().PK_AUTHENTIC;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().PK_AUTHENTIC);
				params.put("invitedUid", pkAcceptUid);

				return params;
			}

			@Override
			public void onAuthFailure(int errorCode) {
				mSignView.getPkSignFail("签名获取失败,请重试");
			}

			@Override
			public void onSuccess(PkSignContent result) {
				if (result.pkAuthenticWrapper != null) {
					mSignView.getPkSignSuccess(isRetryLink, result.pkAuthenticWrapper.roomId, pkAcceptUid, result.pkAuthenticWrapper.lsid, result.pkAuthenticWrapper.pkAuthenticKey);
				}
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				mSignView.getPkSignFail("签名获取失败,请重试");
			}
		}.start(1, PkSignContent.class);
	}
}
