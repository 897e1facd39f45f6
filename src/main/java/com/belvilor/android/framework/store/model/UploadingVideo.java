package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 上传中的视频
 * A video of the user's waiting for or in upload; uploadTime is the key. isLocal marks a video
 * taken from local files, isHaveUploaded one whose upload has finished.
 */
public class UploadingVideo implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String uid;
	@Expose
	public String wid;
	@Expose
	public String title;
	@Expose
	public String videoPath;
	@Expose
	public String videoImgPath;
	@Expose
	public int watchCount;
	@Expose
	public int favCount;
	@Expose
	public long size;
	@Expose
	public long duration;
	@Expose
	public String uploadTime;
	@Expose
	public String createTime;
	@Expose
	public int status;
	@Expose
	public boolean isLocal;
	@Expose
	public boolean isHaveUploaded;

	public UploadingVideo(String uid, String wid, String title, String videoPath,
						  String videoImgPath, int watchCount, int favCount, long size,
						  long duration, String uploadTime, String createTime, int status,
						  boolean isLocal, boolean isHaveUploaded) {
		this.uid = uid;
		this.wid = wid;
		this.title = title;
		this.videoPath = videoPath;
		this.videoImgPath = videoImgPath;
		this.watchCount = watchCount;
		this.favCount = favCount;
		this.size = size;
		this.duration = duration;
		this.uploadTime = uploadTime;
		this.createTime = createTime;
		this.status = status;
		this.isLocal = isLocal;
		this.isHaveUploaded = isHaveUploaded;
	}
}
