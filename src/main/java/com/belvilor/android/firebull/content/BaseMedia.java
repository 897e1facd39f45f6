/*
 * Serializable base record for a local video or image: type, path, title, MD5, pixel width and
 * height, duration and shooting time.
 */
package com.belvilor.android.firebull.content;

import java.io.Serializable;

/**
 * 基础媒体信息(视频，图片)
 * 
 */
public class BaseMedia implements Serializable {
	
	public static final long serialVersionUID = -1227939717518142102L;
	
	public String type;
	
	public String path;
	
	public String title;
	
	public String md5;
	
	public int width;
	
	public int height;
	
	public long duration;
	
	/**
	 * 视频拍摄时间
	 */
	public long shootingTime;
}
