/*
 * Holds one play address as an int type and a url string, with a hasSelfMark flag, all marked
 * @Expose.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlayUrl implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public int type;
	@Expose
	public String url;
	@Expose
	public boolean hasSelfMark;

}
