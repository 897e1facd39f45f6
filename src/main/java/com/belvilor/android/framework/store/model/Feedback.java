/*
 * Holds one feedback entry as a plain record: the text, a contact, earlier info ids, and an
 * optional video reference by wid, title and address. It also stores a reply target given by
 * session and message id, a feedbackType and the page it came from.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 *
 * 反馈建议表
 */
public class Feedback implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public Long id;
	public String info;
	public String contact;
	public String preInfoIds;
	public String sessId;// 给小Q的回复
	public String messageId;// 给小Q的回复
	public int feedbackType;// 给小Q或客服的回复
	public String videoWid;// 视频wid
	public String videoTitle;// 视频标题
	public String videoUrl;// 视频地址
	public String pageSource;// 所在页面

	public Feedback() {
	}

	public Feedback(Long id) {
		this.id = id;
	}

	/**
	 * Argument order differs from field order, since the video fields come before sessId and
	 * messageId. Callers must follow this signature rather than the field list.
	 */
	public Feedback(Long id, String info, String contact, String preInfoIds, String videoWid,
			String videoTitle, String videoUrl, String sessId, String messageId, int feedbackType, String pageSource) {
		super();
		this.id = id;
		this.info = info;
		this.contact = contact;
		this.preInfoIds = preInfoIds;
		this.videoWid = videoWid;
		this.videoTitle = videoTitle;
		this.videoUrl = videoUrl;
		this.sessId = sessId;
		this.messageId = messageId;
		this.feedbackType = feedbackType;
		this.pageSource = pageSource;
	}

}
