/*
 * Gson-mapped order returned by the create-order request, carrying fields for several payment
 * paths. AliPay reads alipayOrderInfo and BankPay reads redirectUrl. OrderTask checks success and
 * msg before it passes the order on.
 */
package com.belvilor.android.firebull.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class Order extends DataContent{

	@Expose
	public String appid;
	@Expose
	public String partnerid;
	@Expose
	public String prepayid;
	@Expose
	public String noncestr;
	@Expose
	public String timestamp;
	@Expose
	public String packageValue;
	@Expose
	public String sign;
	@Expose
	public String alipayOrderInfo;
	@Expose
	public boolean success;
	
	@Expose
	public String redirectUrl;
	
	/**
	 * PayTask overwrites this with the chosen type before BankPay runs, and BankPay copies it into
	 * its message's refer.
	 */
	@Expose
	public String payType;

	@Expose
	public String requestId;
	
	@Expose
	public String referUrl;
	
	@Expose
	public String orderId;
	
	@Expose
	public String msg;


	/**
	 * toString prints only the payment-credential fields; success, the URLs, the ids and msg are
	 * left out.
	 */
	@Override
	public String toString() {
		return "appid = " + appid + ",partnerid = " + partnerid + ",prepayid = " + prepayid
				+",noncestr = " + noncestr + ",timestamp = " + timestamp 
				+ ",packageValue = " + packageValue + ",sign = " + sign 
				+ ",alipayOrderInfo = " + alipayOrderInfo;
	}
}
