/*
 * Maps a JSON object with a long maxTime and an int wadiamond amount.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VoiceGift implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public long maxTime;
	@Expose
	public int wadiamond;

}
