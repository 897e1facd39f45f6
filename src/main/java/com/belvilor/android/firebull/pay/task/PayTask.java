/*
 * Sends an Order to a payment strategy chosen by the pay-type string. "alipay" selects AliPay and
 * "wechat" selects WXPay. Every other value, including null and the kuPay and yeepay constants,
 * falls through to BankPay after the type is stored on the order. The wacoin and wadiamond
 * constants are not checked here.
 */
package com.belvilor.android.firebull.pay.task;

import android.app.Activity;

import com.belvilor.android.firebull.pay.AliPay;
import com.belvilor.android.firebull.pay.BankPay;
import com.belvilor.android.firebull.pay.Pay;
import com.belvilor.android.firebull.pay.WXPay;
import com.belvilor.android.firebull.pay.content.Order;

public class PayTask {

	public static final String TYPE_WXPAY = "wechat";

	public static final String TYPE_ALIPAY = "alipay";

	public static final String TYPE_KUBAO = "kuPay";
	
	public static final String TYPE_YIBAO = "yeepay";
	
	/**购买虚拟币（发币） 参数：wacoin*/
	public static final String TYPE_BUY_WACOIN = "wacoin";
	
	/**购买钻石（送钻石） 参数 :wadiamond*/
	public static final String TYPE_BUY_DIAMOND = "wadiamond";

	public void startPay(Activity activity, String payType, Order order) {
		Pay pay = null;
		if (TYPE_ALIPAY.equals(payType)) {
			pay = new AliPay();
		} else if (TYPE_WXPAY.equals(payType)) {
			pay = new WXPay();
		} else {
			// BankPay reads payType from the order, so the type is written only on this path; a
			// null order throws here.
			order.payType = payType;
			pay = new BankPay();
		}
		pay.startPay(activity, order);
	}

}
