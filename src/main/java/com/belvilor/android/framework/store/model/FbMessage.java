/*
 * Holds one feedback conversation message for Gson. Title, message, createTime and owner are
 * marked Expose, while id, imgUrl and url are not.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FbMessage implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public Long id;

	@Expose
	public String title;

	@Expose
	public String message;

	@Expose
	public long createTime;

	@Expose
	public int owner;//1 - s  2 - u

	public String imgUrl;

	public String url;

	public FbMessage() {

	}

	/**
	 * The createTip argument is stored into createTime, and messageId becomes id.
	 */
	public FbMessage(Long messageId, String title, String message, long createTip,
					 int owner, String imgUrl, String url) {
		super();
		this.id = messageId;
		this.title = title;
		this.message = message;
		this.createTime = createTip;
		this.owner = owner;
		this.imgUrl = imgUrl;
		this.url = url;
	}

}
