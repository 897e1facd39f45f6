/*
 * Maps one deal from JSON: name, id, a double price, and sales kept as a string.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WaDeal implements Serializable {
	@Expose
	public String name;
	@Expose
	public String id;
	@Expose
	public double price;
	@Expose
	public String sales;

	public static final long serialVersionUID = -1227939717518142102L;
}
