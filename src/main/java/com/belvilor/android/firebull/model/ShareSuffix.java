/*
 * Serializable holder for two share URLs, one for a video and one for a live stream.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ShareSuffix implements Serializable {

	@Expose
	public String videoUrl;
	@Expose
	public String liveUrl;
}
