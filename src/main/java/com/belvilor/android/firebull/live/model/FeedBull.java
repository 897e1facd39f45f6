/*
 * Maps a JSON object holding a start time and an end time, both as long values.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FeedBull implements Serializable {
	@Expose
	public long startTime;
	@Expose
	public long endTime;

}
