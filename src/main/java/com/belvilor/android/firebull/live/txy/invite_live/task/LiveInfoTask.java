/*
 * Fetches the details of one live by lsid with a GET to the LIVE_INFO endpoint. The three
 * constructors differ only in which of needMic and isEnterLive they set, and both default to
 * false. A progress dialog is shown only when isShowPd is set. Success forwards the content as is;
 * an error or an auth failure shows a retry toast and reports failure. In each outcome the dialog
 * is dismissed after the listener call.
 */
package com.belvilor.android.firebull.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;

public class LiveInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {
	public LiveInfoListener mLiveInfoListener;
	public boolean isShowPd;
	public String lsid;
	public Context mContext;
	public ProgressDialog pd;
	public boolean needMic;
	public boolean isEnterLive;

	/**
	 * This form leaves needMic and isEnterLive false, so the request carries no withMic and sends
	 * isEnterLive=false.
	 */
	public LiveInfoTask(Context context, String lsid, boolean isShow, LiveInfoListener listener) {
		super();
		this.mContext = context;
		this.lsid = lsid;
		this.isShowPd = isShow;
		this.mLiveInfoListener = listener;
	}
	public LiveInfoTask(Context context, String lsid, boolean isShow, boolean needMic, LiveInfoListener listener) {
		super();
		this.mContext = context;
		this.lsid = lsid;
		this.isShowPd = isShow;
		this.needMic = needMic;
		this.mLiveInfoListener = listener;
	}
	
	public LiveInfoTask(Context context, String lsid, boolean isShow, boolean needMic, boolean isEnterLive, LiveInfoListener listener) {
        super();
        this.mContext = context;
        this.lsid = lsid;
        this.isShowPd = isShow;
        this.needMic = needMic;
        this.isEnterLive = isEnterLive;
        this.mLiveInfoListener = listener;
    }

	@Override
	public String generalUrl() {
		ParamBuilder params = new ParamBuilder();
		params.append("lsid", lsid);
		// These two parameters are sent with fixed values on every request.
		params.append("isNeedNewLive", "true");
		params.append("withTopComment", "1");

		// withMic is added only when needMic is set, while isEnterLive is always sent; e.g. lsid
		// "abc" with needMic true and isEnterLive false builds lsid=abc, isNeedNewLive=true,
		// withTopComment=1, withMic=1, isEnterLive=false, in that order.
		if (needMic) {
			params.append("withMic", "1");
		}
		params.append("isEnterLive", String.valueOf(isEnterLive));
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
        		WaquAPI.getInstance().LIVE_INFO);
	}

	@Override
	public void onPreExecute() {
		if (!isShowPd) {
			return;
		}
		pd = MProgressDialog.dialog(mContext, R.string.live_info_ing);
	}

	@Override
	public void onSuccess(LiveUserInfoContent t) {
		if (mLiveInfoListener != null) {
			// The content is passed on without a null check, so the listener may receive null.
			mLiveInfoListener.onGetLiveInfoSuccess(t);
		}
		if (mContext != null) {
			MProgressDialog.dismiss(pd);
		}
	}

	@Override
	public void onError(int code, VolleyError error) {
		// The toast is shown before the listener runs.
		CommonUtil.showToast(mContext, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
		if (mLiveInfoListener != null) {
			mLiveInfoListener.onGetLiveInfoFail();
		}
		if (mContext != null) {
			MProgressDialog.dismiss(pd);
		}
	}

	public interface LiveInfoListener {
		public void onGetLiveInfoSuccess(LiveUserInfoContent t);
		
		public void onGetLiveInfoFail();
	}
	
	@Override
    public void onAuthFailure(int code) {
		CommonUtil.showToast(mContext, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
		if (mLiveInfoListener != null) {
			mLiveInfoListener.onGetLiveInfoFail();
		}
		if (mContext != null) {
			MProgressDialog.dismiss(pd);
		}
    }
}
