/*
 * Base class for payment strategies; PayTask picks the subclass by pay type and calls startPay
 * with an Order.
 */
package com.belvilor.android.firebull.pay;

import android.app.Activity;

import com.belvilor.android.firebull.pay.content.Order;

public abstract class Pay {
	
	/**
	 * 开始支付
	 * @param activity
	 * @param order
	 */
	public abstract void startPay(Activity activity, Order order);

}
