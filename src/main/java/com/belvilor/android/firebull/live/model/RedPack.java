/*
 * Maps a red packet notice from JSON that carries three ids.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RedPack implements Serializable {
	@Expose
	public String causeUid; //消息列表ID
	@Expose
	public String redpackId; //红包ID
	@Expose
	public String lsid; //主播主场视频id
	public String sendNickName;

	public static final long serialVersionUID = -1227939717518142102L;
}
