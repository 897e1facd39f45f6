/*
 * The activity WeChat opens to deliver results back to the app. onCreate and onNewIntent both pass
 * the incoming intent to api.handleIntent, which calls onReq or onResp. onResp routes payment
 * replies to pay broadcasts and authorization replies to login broadcasts. It treats every other
 * reply as a share, and a successful share is logged to analytics using share type, target and id
 * values stored in preferences before the share began.
 */
package com.belvilor.android.firebull.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.belvilor.android.firebull.task.ShareLiveTask;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 微信结果等
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Set in onCreate; onNewIntent relies on it already being set.
	 */
	public IWXAPI api;
	
	/**
	 * Only a successful share does anything; false is a no-op. Type and target default to -1 when
	 * never saved. Example: type 1, target 2 logs event("share_suc", "info:" + stored video wid,
	 * "type:1", "target:2"). Type 6 also starts ShareLiveTask and uses the stored live id instead.
	 * Any other type logs an empty info.
	 */
	private void handleShareResult(boolean success){
		if(success){
			int shareType = PrefsUtil.getCommonIntPrefs("flag_share_type" , -1);
			int targetType = PrefsUtil.getCommonIntPrefs("flag_share_target" , -1);
			
			if(shareType == 6){
				//直播分享日志上报单独处理
				new ShareLiveTask().start();
				String flag_share_live_lsid = PrefsUtil.getCommonStringPrefs("flag_share_live_lsid", "");
				Analytics.getInstance().event("share_suc", "info:" + flag_share_live_lsid, "type:" + shareType, "target:" + targetType);
			}else{
				String info = "";
				
				if(shareType == 1){
					info = PrefsUtil.getCommonStringPrefs("flag_share_video_wid" ,"");
				}
				Analytics.getInstance().event("share_suc", "info:" + info, "type:" + shareType, "target:" + targetType);
			}
			
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAgent.createWXAPI();
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the activity's intent so later getIntent calls see the redelivered one rather
		// than the intent that first created it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.d("-------weixin------a");
		// When the request's type equals 3, the launch screen is opened and this activity closes;
		// other request types leave it as is.
		if (req.getType() == 3) {
			final Intent intent = new Intent(this, LaunchActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.d("------微信返回-----");
		if (resp instanceof PayResp) {
			// A payment's outcome goes to the pay screens, which listen for these actions sent to
			// this package.
			Intent intent = new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "action_wx_pay_success"
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "action_wx_pay_cancel" : "action_wx_pay_fail");
			intent.setPackage(getPackageName());
			LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
			finish();
			return;
		}
		// Remaining responses branch on errCode. Denied and cancelled are handled alike, and any
		// other code counts as a failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//授权完成
			if (resp instanceof SendAuth.Resp) {
				Intent intent = new Intent("action_wx_login_success");
				// The authorization code from the response is passed on under the "code" extra for
				// the login receiver.
				intent.putExtra("code",((SendAuth.Resp)resp).code);
				LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
			}else {
				handleShareResult(true);
			}
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			//授权取消
			if (resp instanceof SendAuth.Resp) {
				Intent intent = new Intent("action_wx_login_cancel");
				LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(intent);
			}else {
				handleShareResult(false);
			}
			finish();
			break;
		default:
			LogUtil.d("-----微信分享失败------sd");
			if (!(resp instanceof SendAuth.Resp)) {
				//分享失败
				LogUtil.d("-----微信分享失败------");
				handleShareResult(false);
			}
			break;
		}
	}
}
