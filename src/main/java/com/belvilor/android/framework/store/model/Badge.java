/*
 * Badge shown on a profile, read from JSON with every field marked @Expose; width and height are
 * ints and endTime is a long.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Badge implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String badgeId;//徽章id
	@Expose
	public String name;//徽章名
	@Expose
	public String pic;//照片
	@Expose
	public int width;//宽度
	@Expose
	public int height;
	@Expose
	public long endTime;

	@Expose
	public boolean isCurrentOn;

	@Expose
	public String bigPic;
	@Expose
	public String remark;
}
