/*
 * Holds one message. Its id, type, title, content, image, link and creation time carry @Expose for
 * Gson; reserve, source, refer and info carry no annotation.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Message implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public long id;
	//消息类型
	@Expose
	public int type;
	@Expose
	public String title;
	@Expose
	public String content;
	@Expose
	public String imgUrl;
	@Expose
	public String url;
	@Expose
	public long createTime;
	public String reserve;

	public String source;
	public String refer;
	public String info;


	public Message(){
	}

	/**
	 * Sets the exposed fields and reserve; source, refer and info stay null.
	 */
	public Message(long id, int type, String title, String content, String imgUrl,
			String url, long createTime, String reserve) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.url = url;
		this.createTime = createTime;
		this.reserve = reserve;
	}

}
