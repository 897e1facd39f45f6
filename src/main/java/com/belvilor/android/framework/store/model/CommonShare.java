package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * All four fields carry Expose and are read from the JSON.
 */
public class CommonShare implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String shareDesc;//分享描述
	@Expose
	public String shareTitle;//分享标题
	@Expose
	public String shareUrl;//分享链接地址
	@Expose
	public String shareIcon;//分享图标
}
