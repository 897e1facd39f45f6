/*
 * Maps one option with id, name and an int type; the TYPE_ constants give 1, 2 and 3 for gold,
 * silver and iron.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RiskOption implements Serializable {
	public static final int TYPE_GOLD = 1;
	public static final int TYPE_SILVER = 2;
	public static final int TYPE_IRON = 3;

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public int type;

	public static final long serialVersionUID = 854779596099925813L;
}
