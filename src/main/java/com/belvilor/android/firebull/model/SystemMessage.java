/*
 * Serializable, Gson-mapped system notice that can carry text, an icon and image, an attached
 * CoinVideo, a red-pack code, a UserInfo and a dividend type. Unlike most sibling models,
 * createTime arrives here as a String rather than a long.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class SystemMessage implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;
	@Expose
	public String createTime;
	@Expose
	public String icon;
	@Expose
	public String title;
	@Expose
	public String content;
	@Expose
	public String imgUrl;
	@Expose
	public CoinVideo video;
	@Expose
	public String lsid;
	@Expose
	public String red;//红包码
	@Expose
	public UserInfo user;
	@Expose
	public String dividendType; //分红类型  "fire" 火力红包   "wa:" 蛙分红    "coin:" 赚币红包
}
