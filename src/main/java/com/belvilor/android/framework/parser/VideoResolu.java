/*
 * Mutable holder for one video at one quality label, filled in by VideoUrlAuther. resolu names the
 * quality (one of the four constants), index picks the entry inside each quality list, and the
 * remaining fields receive the parse result.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;

import java.io.Serializable;
import java.util.List;

public class VideoResolu implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public static final String LOW = "low";

	public static final String NORMAL = "normal";

	public static final String HIGH = "high";

	public static final String SUPER = "super";

	public String wid;

	public String resolu;

	public PlayUrl playUrl;

	public int index;// 解析当前视频源

	public int resoluType;// 解析当前视频源得到的清晰度类型

	public String ext;

	public long size;

	/**
	 * Holds the quality labels the server offered, such as "normal" or "high", not playable
	 * addresses.
	 */
	public List<String> urls;

	public boolean retryable;//是否可以重试

	public boolean hasSelfMark;//是否有自带水印

	public String message;//提示消息
	
	public VideoResolu(String videoId, String resolution) {
		this.wid = videoId;
		this.resolu = resolution;
	}
	
}
