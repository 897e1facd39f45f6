/*
 * Starts a payment by opening the order's redirectUrl with an ACTION_VIEW intent. PayTask uses it
 * for every pay type other than alipay and wechat.
 */
package com.belvilor.android.firebull.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvilor.android.firebull.pay.content.Order;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

public class BankPay extends Pay{

	public BankPay() {
		super();
		
	}

	@Override
	public void startPay(Activity activity, Order order) {
		Message msg = new Message();
		msg.url = order.redirectUrl;
		msg.title = "下单";
		msg.refer = order.payType;
		// This cast requires the caller to pass a BaseActivity; any other Activity throws
		// ClassCastException here, outside the try block.
		msg.source = ((BaseActivity)activity).getRefer();
		try {
			Uri uri = Uri.parse(order.redirectUrl);
			Intent explicitIntent = new Intent(Intent.ACTION_VIEW,
					uri);
			activity.startActivity(explicitIntent);
    		
		} catch (Exception e) {
			// If parsing or startActivity throws, for example when no app handles the VIEW intent,
			// the error is logged and a toast asks the user to install another browser.
			LogUtil.e(e);
		    CommonUtil.showToast("默认浏览器无法打开,请安装其他浏览器重试!");
		}
	}

}
