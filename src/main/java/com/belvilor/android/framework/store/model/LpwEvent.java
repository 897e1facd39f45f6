/*
 * Holds one playlist event record keyed by cid, refer and position, with an isSend flag of 0 or 1
 * and an rseq value.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class LpwEvent implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	//cid+refer+position
	public String id;
	/**
	 * 播单id
	 */
	public String cid;
	/**
	 * 页面来源标记
	 */
	public String refer;
	/**
	 * 播单id列表位置
	 */
	public int position;
	/**
	 * 是否被发到http请求
	 * 0未发送/1已发送
	 */
	public int isSend;
	public long rseq;
	/**
	 * 其他信息
	 */
	public String otherinfo;

	public LpwEvent(){}

	public LpwEvent(String id){
		this.id = id;
	}

	/**
	 * Builds id as cid + refer + position, e.g. "c9", "home" and 2 give "c9home2"; a null cid or
	 * refer appears in it as the text null.
	 */
	public LpwEvent(String cid, int position, String refer, long rseq){
		super();
		this.cid = cid;
		this.refer = refer;
		this.rseq = rseq;
		this.id = cid + refer + position;
	}

	/**
	 * Restores a stored record with id taken as given; the otherInfo argument goes into the field
	 * spelled otherinfo.
	 */
	public LpwEvent(String id, String cid, String refer, int position, int isSend, long rseq, String otherInfo){
		super();
		this.id = id;
		this.cid = cid;
		this.refer = refer;
		this.position = position;
		this.isSend = isSend;
		this.rseq = rseq;
		this.otherinfo = otherInfo;
	}
}
