/*
 * Channel summary read from JSON plus a like flag. like has no @Expose, so a Gson instance that
 * excludes unexposed fields leaves it at 0.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Channel implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;

	public int like;//是否喜欢

	@Expose
	public String channelWid;//频道id
	@Expose
	public String channelName;//频道名称
	@Expose
	public int likeCount;//喜欢数
	@Expose
	public int videoCount;//视频数
	@Expose
	public String picurl;//图片地址
	
	public Channel(){};
	
	/**
	 * likeCount, videoCount and like stay at 0.
	 */
	public Channel(String channelWid, String channelName,String picurl) {
		super();
		this.channelWid = channelWid;
		this.channelName = channelName;
		this.picurl = picurl;
	}

	/**
	 * picUrl is stored into picurl. Passing the two counts in the wrong order still compiles,
	 * since both are int.
	 */
	public Channel(String channelWid, String channelName, int likeCount, int videoCount, String picUrl, int like) {
		super();
		this.channelWid = channelWid;
		this.channelName = channelName;
		this.likeCount = likeCount;
		this.videoCount = videoCount;
		this.picurl = picUrl;
		this.like = like;
	}
}
