package com.belvilor.android.firebull.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.wxapi.WXAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * WeChat payment: the order's WeChat fields go to the WeChat client as a PayReq. The outcome comes
 * back from WeChat later; only a request that cannot be sent is reported here, as the
 * "action_wx_pay_fail" local broadcast.
 */
public class WXPay extends Pay {

	@Override
	public void startPay(Activity activity, Order order) {
		// isWXInstallAndSupport already tells the user what is missing.
		if (!WXAgent.isWXInstallAndSupport()) {
			sendFail(activity);
			return;
		}
		PayReq req = new PayReq();
		req.appId = order.appid;
		req.partnerId = order.partnerid;
		req.prepayId = order.prepayid;
		req.nonceStr = order.noncestr;
		req.timeStamp = order.timestamp;
		req.packageValue = order.packageValue;
		req.sign = order.sign;
		if (!WXAgent.createWXAPI().sendReq(req)) {
			sendFail(activity);
		}
	}

	private void sendFail(Activity activity) {
		Intent intent = new Intent("action_wx_pay_fail");
		// The pay screen ignores broadcasts not addressed to this package.
		intent.setPackage(activity.getPackageName());
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
