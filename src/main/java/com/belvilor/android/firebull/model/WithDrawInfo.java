/*
 * Gson-mapped withdrawal settings response extending DataContent. It carries success and
 * pay-binding flags, the bank type, balance, fee and tip texts, a source string, and the
 * withdrawal limits. The fee itself is a double, while the fee bounds are whole ints.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class WithDrawInfo extends DataContent {

	@Expose
	public boolean success;
	
	@Expose
	public boolean bindPay;
	
	@Expose
	public String bankType;
	@Expose
	public double balance;
	/**
	 * 手续费
	 */
	@Expose
	public double fee;
	
	@Expose
	public String feeTip;
	/**
	 * 最小金额
	 */
	@Expose
	public double minWithdrawAmount;
	/**
	 * 最大金额
	 */
	@Expose
	public double maxWithdrawAmount;

	
	@Expose
	public String tip;
	@Expose
	public String source;//两个红包区分 单手续费
	
	/**
	 * 最小手续费
	 */
	@Expose
	public int minFee;
	/**
	 * 最大手续费
	 */
	@Expose
	public int maxFee;
	

}
