/*
 * Maps the seat layout from JSON: gold, silver, iron and single SeatMember slots, a minimum
 * wadiamond amount, a ban flag, and an old user with its message. Any slot absent from the JSON
 * stays null.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OnLineMic implements Serializable {
	@Expose
	public SeatMember gold;
	@Expose
	public SeatMember silver;
	@Expose
	public SeatMember iron;
	@Expose
	public int minWadiamond;
	@Expose
	public boolean isBannedByAnchor;
	@Expose
	public SeatMember single;

	//连麦旧用户
	@Expose
	public SeatMember oldUser;
	@Expose
	public String oldUserMsg;

	public static final long serialVersionUID = -1227939717518142102L;
}
