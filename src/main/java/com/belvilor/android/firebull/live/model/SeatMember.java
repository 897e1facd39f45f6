/*
 * Maps one seat occupant from JSON: name, picture, uid, seat type, minimum and current wadiamond
 * amounts, and focus, forbid and speak flags. The boolean flags default to false when the JSON
 * leaves them out.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatMember implements Serializable {
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public String uid;
	@Expose
	public boolean isFocus;
	@Expose
	public String sitType;
	@Expose
	public int minWadiamond;
	@Expose
	public int currentWadiamond;
	@Expose
	public boolean isForbid;
	@Expose
	public boolean isSpeak;

	public static final long serialVersionUID = -1227939717518142102L;
}
