/*
 * Serializable, Gson-mapped transaction entry: its id, its time as a long, the amount with its
 * yuan equivalent, a type string, the counterparty as a UserInfo and a remark.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class Transaction implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String txid; // 交易id
	@Expose
	public long createTime; // 交易时间
	@Expose
	public double amount; // 数额
	@Expose
	public String type; // 类型
	@Expose
	public UserInfo toUser; // 交易对象
	@Expose
	public String remark; // 备注
	@Expose
	public double amountToRMB; // 折合人民币
}
