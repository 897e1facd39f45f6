/*
 * Maps one face entry from JSON: id, name, an int type, a pic string and a gif string, plus the
 * int counters times, seq and randMax.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveFace implements Serializable {
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public int type;
	@Expose
	public String pic;
	@Expose
	public String gif;
	@Expose
	public int times;
	@Expose
	public int seq;
	@Expose
	public int randMax;
	public static final long serialVersionUID = -1227939717518142102L;
}
