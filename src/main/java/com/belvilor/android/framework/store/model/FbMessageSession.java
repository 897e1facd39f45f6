/*
 * Holds a feedback conversation entry keyed by messageId. It carries a type, title, message,
 * session id, a newCount counter, a creation time and selected presets. All fields except imgUrl
 * and url are marked Expose, so Gson skips those two when it filters on that annotation.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FbMessageSession implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public long messageId;

	@Expose
	public int type;
	@Expose
	public String title;
	@Expose
	public String message;
	@Expose
	public String sessId;
	public String imgUrl;
	public String url;
	@Expose
	public int newCount;
	@Expose
	public long createTime;
	@Expose
	public String selectedPresets;

	public FbMessageSession() {

	}

	/**
	 * Sets only messageId and leaves every other field at its Java default.
	 */
	public FbMessageSession(long messageId) {
		super();
		this.messageId = messageId;
	}

	/**
	 * The createTip argument fills createTime; the other arguments map one to one onto the fields
	 * of the same name.
	 */
	public FbMessageSession(long messageId, int type, String title, String message, String sessId,
			String imgUrl, String url, int newCount, long createTip, String selectedPresets) {
		super();
		this.messageId = messageId;
		this.type = type;
		this.title = title;
		this.message = message;
		this.sessId = sessId;
		this.imgUrl = imgUrl;
		this.url = url;
		this.newCount = newCount;
		this.createTime = createTip;
		this.selectedPresets = selectedPresets;
	}
}
