/*
 * Banner entry read from JSON. It carries a type string, links, and optional nested Snap and Video
 * objects that Gson fills from nested JSON.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Banner implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	public static final String TYPE_AD = "ad";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_INVITE = "invite";
	public static final String TYPE_WANGYI = "wangyi";
	public static final String TYPE_QUDIAN = "qudian";
	@Expose
	public String id;//id
	@Expose
	public String type;//类型
	@Expose
	public String adUrl;//广告链接
	@Expose
	public String desc;//描述
	@Expose
	public String picUrl;//图片链接
	@Expose
	public String ctag;//类别
	@Expose
	public String showTitle;//显示标题
	@Expose
	public Snap qudian;
	@Expose
	public Video video;
	/**
	 * For an image 600 wide and 300 high the ratio is 0.5, so a 720-wide slot needs a height of
	 * 360.
	 */
	@Expose
	public float heightRatio;//height/width
	@Expose
	public String qdid;//趣点专题id

}
