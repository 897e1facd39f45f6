/*
 * Serializable, Gson-mapped row that pairs a nickname and role with an assist count and a
 * fractional diamond amount.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VideoDiamond implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int assistCount;
	@Expose
	public String role;
	@Expose
	public double diamond;
	@Expose
	public String nickName;
}
