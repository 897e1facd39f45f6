/*
 * Maps one pk participant from JSON: name, ids, fan and online counts, picture and level strings,
 * ticket and live status.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PkUserInfo implements Serializable {
	@Expose
	public String nickName;
	@Expose
	public String uid;
	@Expose
	public String lsid;
	@Expose
	public int fansCount;
	@Expose
	public String picAddress;
	@Expose
	public String pkLevelUrl;
	@Expose
	public int ticket;

	@Expose
	public int onLineCount;
	@Expose
	public int huoNiuId;
	@Expose
	public int liveStatus;

	public boolean btn_status;

}
