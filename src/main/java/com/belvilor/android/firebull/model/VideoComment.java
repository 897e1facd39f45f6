/*
 * Serializable, Gson-mapped video comment: id, creation time as a long, text, the author as a
 * UserInfo and a second UserInfo for the mentioned user.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class VideoComment implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public long createTime;
	@Expose
	public String content;
	@Expose
	public UserInfo user;
	@Expose
	public UserInfo atUser; // 被艾特用户
}
