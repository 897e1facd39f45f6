/*
 * Maps a top comment from JSON with the poster's uid, picture and name, the comment text, offline
 * status and reason, avatar decoration strings, button style strings, and wadiamond amounts with
 * an add step. The globalThrehold key is read with exactly that spelling, so it must match the
 * JSON.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopComment implements Serializable {
	@Expose
	public String uid;
	@Expose
	public String picAddress;
	@Expose
	public String nickName;
	@Expose
	public String comment;
	@Expose
	public String offlineUid;
	@Expose
	public String offlineReason;
	@Expose
	public boolean isOffline;
	@Expose
	public String avatarPlug;
	@Expose
	public String avatarTop;
	@Expose
	public String avatarBelow;
	@Expose
	public String btnColor;
	@Expose
	public String btnTop;
	@Expose
	public int minWadiamond;
	@Expose
	public int wadiamond;
	@Expose
	public String globalThrehold;
	@Expose
	public int btnAddStep;

	public static final long serialVersionUID = -1227939717518142102L;
}
