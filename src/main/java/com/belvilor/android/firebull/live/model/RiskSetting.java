/*
 * Maps a settings object from JSON: an open flag, a wadiamond range with its current value and
 * step, and six RiskOption slots, two each for gold, silver and iron. Slots absent from the JSON
 * stay null.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RiskSetting implements Serializable {
	@Expose
	public boolean open;
	@Expose
	public int minWadiamond;
	@Expose
	public int maxWadiamond;
	@Expose
	public int currentWadiamond;
	@Expose
	public int changeStep;
	@Expose
	public RiskOption gold1;
	@Expose
	public RiskOption gold2;
	@Expose
	public RiskOption silver1;
	@Expose
	public RiskOption silver2;
	@Expose
	public RiskOption iron1;
	@Expose
	public RiskOption iron2;

	public static final long serialVersionUID = 854779596099925813L;
}
