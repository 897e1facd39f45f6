/*
 * Maps one AR entry from JSON: its ids, a download link and a version string.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 娃趣AR
 */
public class WaquAr implements Serializable {
	@Expose
	public String arId;
	@Expose
	public String giftId;
	@Expose
	public String downloadUrl;
	@Expose
	public String version;
	
	public String path;

	public static final long serialVersionUID = 854779596099925813L;
}
