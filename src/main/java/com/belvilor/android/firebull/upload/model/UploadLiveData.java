package com.belvilor.android.firebull.upload.model;

import java.io.Serializable;

/**
 * One file of an upload queue. Before upload: path (local file), type (what kind of file, decides
 * the object key's extension), data (what the caller uses the file for), pos (its slot) and
 * isLast. After upload: success and what the server callback returned (path, url, msg, wid,
 * bigUrl, smallUrl).
 */
public class UploadLiveData implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	/** type: a short video (.mp4) */
	public static final int UPLOAD_SNAP = 1;
	/** type: any picture (.jpg) */
	public static final int UPLOAD_OTHER = 2;
	/** type and data: a live room poster */
	public static final int UPLOAD_LIVE_POSTER = 3;
	/** data: front of the identity card */
	public static final int UPLOAD_SFZ_FRONT = 4;
	/** data: back of the identity card */
	public static final int UPLOAD_SFZ_BACK = 5;
	/** data: business licence */
	public static final int UPLOAD_ZHIZHAO = 6;
	/** data: a proof picture from another platform */
	public static final int UPLOAD_PLATFORM = 7;
	/** data: a proof video from another platform */
	public static final int UPLOAD_PLATFORM_VIDEO = 8;

	public String path;
	public int type;
	public int data;
	public int pos;
	public boolean isLast;

	public boolean success;
	public String url;
	public String msg;
	public String wid;
	public String bigUrl;
	public String smallUrl;
}
