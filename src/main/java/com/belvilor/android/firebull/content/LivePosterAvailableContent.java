/*
 * Gson response with the settings for starting a live broadcast: poster, hardware-encoding flag,
 * chat room id, anchor flag, local AR flag, and publish parameters (URL, bit rate, fps, source) in
 * LivePublish.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class LivePosterAvailableContent extends DataContent  implements Serializable{

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public String poster; //主播  直播间海报

	@Expose
	public boolean hardCodeAble; //是否 硬编

	@Expose
	public String chatRoomId; //聊天室id

	/**
	 * Gson binds by field name, so the JSON key has to be isAnchor.
	 */
	@Expose
	public boolean isAnchor; //是否主播

	@Expose
	public boolean useLocalAr;//是否是 本地ar

	@Expose
	public LivePublish publish; //publish url, bitRate, fps, publish source


	public class LivePublish implements Serializable{
		@Expose
		public String publishUrl;
		@Expose
		public int bitRate;
		@Expose
		public int fps;
		@Expose
		public String publishSource;


	}

}
