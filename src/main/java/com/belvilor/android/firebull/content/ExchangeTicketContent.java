/*
 * Gson response for a ticket exchange: success and message, a rate, a cash amount, a tip, and
 * whether a password is set.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ExchangeTicketContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public double rate;

	@Expose
	public double cashAmount;

	@Expose
	public String tip;

	@Expose
	public boolean havePasswd;

}
