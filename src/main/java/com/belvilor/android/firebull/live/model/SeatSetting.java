/*
 * Maps seat wadiamond settings: current, min and max amounts as int, an int changeDiff, and a
 * changeStep held as float, unlike the int step in RiskSetting.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatSetting implements Serializable {
	@Expose
	public int currentWadiamond;
	@Expose
	public float changeStep;
	@Expose
	public int changeDiff;
	@Expose
	public int minWadiamond;
	@Expose
	public int maxWadiamond;

	public static final long serialVersionUID = -1227939717518142102L;
}
