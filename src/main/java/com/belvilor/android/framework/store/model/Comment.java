/*
 * Comment record read from JSON. Every field carries @Expose, and there is no explicit
 * constructor, so Gson or callers fill the fields directly.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Comment implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String id;//id
	@Expose
	public String imgUrl;//评论多图
	@Expose
	public String thumbImgUrl;//评论多图
	@Expose
	public int level;//层主显示1，楼中楼显示2
	@Expose
	public String type;//videoComment/articleComment
	@Expose
	public String uid;//用户id
	@Expose
	public String qudianId;//文章id或视频id
	@Expose
	public String nickName;//用户名
	@Expose
	public String pic;//用户头像地址
	@Expose
	public String content;//评论内容
	@Expose
	public String sourceId;//被回复用户的id
	@Expose
	public int floor;//楼层
	@Expose
	public String createTime;//评论时间
	@Expose
	public String building;
	@Expose
	public String cid;//搜狐后台的评论id
	/**
	 * The two booleans default to false when the JSON omits them.
	 */
	@Expose
	public boolean isValid;//是否删除
	@Expose
	public boolean isPraise;//是否点过赞
	@Expose
	public int praiseCount;//赞数
}
