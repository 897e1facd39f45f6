/*
 * Holds one qudian event record: the qudian id, channel ctag, page refer, playlist cid and its
 * source, URL query, list position and a send flag of 0 or 1. The five-argument constructor
 * derives id from qudianId, refer and position. The eleven-argument one takes a stored id and sets
 * every field.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 趣点数据实体
 */
public class LquDianEvent implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	public String id;  // quDianId+refer+position
	
	public String qudianId;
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
	 * 其他信息
	 */
	public String otherInfo;
	

	public LquDianEvent(){}

	public LquDianEvent(String id){
		this.id = id;

	}

	/**
	 * Example: qudianId "q7", refer "feed" and position 0 give id "q7feed0"; query and referCid
	 * stay null.
	 */
	public LquDianEvent(String qudianId, String cid, String ctag, int position, String refer){
		super();
		this.qudianId = qudianId;
		this.cid = cid;
		this.ctag = ctag;
		this.refer = refer;
		this.id = qudianId + refer + position;
	}

	public LquDianEvent(String id, String qudianId, String ctag, String refer, String cid, String referCid,
			long rseq, String query, int isSend, int position, String otherInfo){
		super();
		this.id = id;
		this.qudianId = qudianId;
		this.ctag = ctag;
		this.refer = refer;
		this.cid = cid;
		this.referCid = referCid;
		this.rseq = rseq;
		this.query = query;
		this.isSend = isSend;
		this.position = position;
		this.otherInfo = otherInfo;
	}
}
