/*
 * Serializable, Gson-mapped record that ties a picture URL to a good through its good id and
 * picture id.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProductPic implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String goodId;
	@Expose
	public String goodPicid;
	@Expose
	public String url;
	
}
