/*
 * Maps one bill entry from JSON with its kind, amount, status, time, count and several display and
 * type strings. Two groups of string constants name bill kinds and recharge kinds.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillRecord implements Serializable {

	@Expose
	public String id;
	@Expose
	public String billType;
	@Expose
	public int billMoney;
	@Expose
	public String billStatus;
	@Expose
	public long billTime;
	@Expose
	public long billCount;
	@Expose
	public String clickShow;
	@Expose
	public String showInfo;
	@Expose
	public String incomeName;
	@Expose
	public String incomeType;
	@Expose
	public String rechargeType;
	@Expose
	public String sales;
	@Expose
	public int saleCount;

	public static final String BILL_INCOME = "income";
	public static final String BILL_CASH = "cash";
	public static final String BILL_RECHARGE = "recharge";
	public static final String RECHARGE_WACOIN = "wacoin";
	public static final String RECHARGE_DIAMOND = "wadiamond";

	/**
	 * Pins the Java serialization version, so compatible field additions can still read data
	 * serialized earlier.
	 */
	public static final long serialVersionUID = -1227939717518142102L;
}
