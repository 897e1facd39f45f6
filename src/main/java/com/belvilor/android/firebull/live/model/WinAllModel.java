/*
 * Maps an entry from JSON with gId, an html5Url, an int status and a lottery wadiamond amount.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WinAllModel implements Serializable {
	
	@Expose
	public String gId;
	@Expose
	public String html5Url;
	@Expose
	public int status;
	@Expose
	public int lotteryWadiamond;
	
	public static final long serialVersionUID = -1227939717518142102L;
}
