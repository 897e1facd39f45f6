/*
 * Maps one gift tab from JSON: an id, a display name and its list of LiveGift entries. The four
 * TYPE_TAB constants are string tab kinds, and productList stays null when the JSON omits it.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftTab implements Serializable {
	public static final String TYPE_TAB_DEFAULT = "default";
	public static final String TYPE_TAB_XIU = "xiu";
	public static final String TYPE_TAB_PACK = "pack";
	public static final String TYPE_TAB_SUIT = "gift_suit";
	@Expose
	public String tabId;
	@Expose
	public String tabName;
	@Expose
	public ArrayList<LiveGift> productList;
	public static final long serialVersionUID = -1227939717518142102L;
}
