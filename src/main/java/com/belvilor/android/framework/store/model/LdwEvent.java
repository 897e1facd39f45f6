/*
 * Holds one video event record: the video wid, its channel ctag, page refer, playlist cid and
 * sources, a send flag and offline options. The short constructors build id by joining wid, refer
 * and position. The fifteen-argument constructor takes a prebuilt id and sets every field, so
 * records restored from storage keep their stored key.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LdwEvent implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	public String id;  // wid+refer+position
	/**
	 * 视频id
	 */
	public String wid;
	/**
	 * 频道ctag
	 */
	public String ctag;
	/**
	 * 页面来源标记
	 */
	public String refer;
	/**
	 * 播单id
	 */
	public String cid;
	/**
	 * URL来源视频wid
	 */
	public String referWid;
	/**
	 * 播单来源
	 * 首页{cid:index}/其他
	 */
	public String referCid;
	public long rseq;
	/**
	 * ＵＲＬ参数
	 */
	public String query;
	/**视频列表位置**/ 
	public int position;
	/**
	 * 是否被发到http请求
	 * 0未发送/1已发送
	 */
	public int isSend;
	/**
	 * wifi能否离线(预留)
	 * 1能/0否
	 */
	public int offlineable;
	/**
	 * 收藏是否下载，1下载，0不下载
	 */
	public int keepable;
	/**
	 * 是否自动下载
	 */
	public int autoOffline;
	/**
	 * 其他信息
	 */
	public String otherInfo;
	

	public LdwEvent(){}

	public LdwEvent(String id){
		this.id = id;

	}

	/**
	 * The id is plain string joining, so wid "v1", refer "home" and position 3 give id "v1home3";
	 * a null wid or refer appears in it as the text null.
	 */
	public LdwEvent(String wid, String cid, String ctag, int position, String refer){
		super();
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.id = wid + refer + position;
	}

	/**
	 * Derives id the same way as the five-argument constructor, and also records referWid.
	 */
	public LdwEvent(String wid, String cid, String ctag, int position, String refer, String referWid){
		super();
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.referWid = referWid;
		this.id = wid + refer + position;
	}

	/**
	 * Derives id the same way; query is stored but takes no part in the id.
	 */
	public LdwEvent(String wid, String cid, String ctag, String query, int position, String refer){
		super();
		this.wid = wid;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.query = query;
		this.id = wid + refer + position;
	}

	/**
	 * Takes id as given instead of deriving it, which is what a stored record needs; isSend is
	 * meant to be 0 or 1, as its field notes.
	 */
	public LdwEvent(String id, String wid, String ctag, String refer, String cid, String referWid, String referCid,
			long rseq, String query, int isSend, int position, int offlineable, int keepable, int autoOffline, String otherInfo){
		super();
		this.id = id;
		this.wid = wid;
		this.ctag = ctag;
		this.refer = refer;
		this.cid = cid;
		this.referWid = referWid;
		this.referCid = referCid;
		this.rseq = rseq;
		this.query = query;
		this.isSend = isSend;
		this.position = position;
		this.offlineable = offlineable;
		this.keepable = keepable;
		this.autoOffline = autoOffline;
		this.otherInfo = otherInfo;
	}
}
