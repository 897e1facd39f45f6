/*
 * Serializable, Gson-mapped settlement entry with a red-pack amount, a creation time as a long, a
 * remark and an integer settlement status.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShopSettleDetail implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int status;//0.未结算1.已结算
	@Expose
	public double redPackAmount;
	@Expose
	public long createTime;
	@Expose
	public String remark;
}
