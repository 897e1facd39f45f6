/*
 * Runs an Alipay payment off the main thread and reports the outcome through a local broadcast.
 * The SDK pay call blocks, so it is submitted to PoolManager's IO executor. The result status
 * string is mapped to one of four action names, and the intent is limited to this app's package
 * before it is sent.
 */
package com.belvilor.android.firebull.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.pay.content.AliPayResult;
import com.belvilor.android.firebull.pay.content.Order;

public class AliPay extends Pay{

	@Override
	public void startPay(final Activity activity, Order order) {
		PoolManager.executeIO(() -> {
            PayTask alipay = new PayTask(activity);
            // pay blocks until the Alipay flow ends; the true argument asks the SDK to show its
            // loading UI while it waits.
            AliPayResult payResult = new AliPayResult(alipay.pay(order.alipayOrderInfo, true));

            Intent intent = new Intent();
            intent.setPackage(activity.getPackageName());
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                intent.setAction("action_alipay_success");
            }else if (TextUtils.equals(resultStatus, "8000")) {
                intent.setAction("action_alipay_waiting");
            }else if (TextUtils.equals(resultStatus, "6001")){
                intent.setAction("action_alipay_cancel");
            }else{
                // Any other status, including a null one (TextUtils.equals accepts null), is
                // broadcast as the fail action.
                intent.setAction("action_alipay_fail");
            }
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        });
	}

}
