/*
 * Ad record read from JSON. seq and adid lack @Expose, so a Gson instance that excludes unexposed
 * fields neither reads nor writes them.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Ad implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	public long seq;//广告位
	public String adid;//广告ID
	@Expose
    public String app;//消息内容
	@Expose
    public String appName;//安装包路径
	@Expose
    public String apkUrl;
	@Expose
    public String bannerImage;//图片地址
	@Expose
    public String bannerImageSize;//图片的大小
    
	public Ad(){};
}
