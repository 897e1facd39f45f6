/*
 * Maps JSON with three double amounts (mineHuojingCount, fee, minFee) and two int thresholds
 * (showThreshold, joinThreshold).
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveHb implements Serializable {
	@Expose
	public double mineHuojingCount;
	@Expose
	public double fee;
	@Expose
	public double minFee;
	@Expose
	public int showThreshold;
	@Expose
	public int joinThreshold;

	public static final long serialVersionUID = -1227939717518142102L;
}
