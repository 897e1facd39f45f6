/*
 * Maps a gift's corner mark from JSON: picture and bar strings, a bar link and a float popWinStyle
 * value.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveGiftMark implements Serializable {
	@Expose
	public String barPicUrl;
	@Expose
	public float popWinStyle;
	@Expose
	public String picUrl;
	@Expose
	public String barLinkUrl;
	public static final long serialVersionUID = -1227939717518142102L;
}
