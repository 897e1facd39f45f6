/*
 * Serializable, Gson-mapped wallet red packet. Its type and status arrive as plain strings, and
 * the expected literals are listed beside each field rather than held in an enum.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WalletRedPacket implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String pid;//注册红包码
	@Expose
	public double redPackAmount;
	@Expose
	public String currencyType;//zh_CN人民币
	@Expose
	public String redPackName;//红包名称
	@Expose
	public String redPackType;//"user":注册红包,"waqu":红包
	@Expose
	public String status;//"unused":未使用 "used":已使用 "expired":过期
}
