package com.belvilor.android.firebull.pay.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 购买支付结果content
 */
public class PayResultContent extends DataContent {

	@Expose
	public boolean paySuccess;
	@Expose
	public String orderId;
	@Expose
	public int level;
	@Expose
	public double ticketNum;
}
