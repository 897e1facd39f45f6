/*
 * Serializable, Gson-mapped amount entry with a creation time held as a long and a free-text
 * remark.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProductRecord implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String amount;
	@Expose
	public long createTime;
	@Expose
	public String remark;
}
