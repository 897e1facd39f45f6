package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 0度推荐视频
 * A recommended video downloaded in the background (table z_video); createDay is the day it was
 * picked, so older days can be cleared.
 */
public class ZeromVideo extends DownloadableVideo implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public String createDay;

	/**
	 * Full constructor for reading a stored row, in column order.
	 */
	public ZeromVideo(String wid, String title, String url, String flashUrl, String imgUrl,
					  String bigImgUrl, int watchCount, String createTime, String uploadTime,
					  int favCount, long fileSize, long duration, String tags, float imdbScore,
					  int sourceType, long updateTime, String preview, String download_url,
					  String videoSize, String ctag, boolean predl, boolean loop, boolean slow,
					  float hotness, String playlist, String cid, String playUrls,
					  int downloadStatus, int tryCount, int scaned, String createDay,
					  String downloadUrlStr, boolean saved, String albumId, int commentCount) {
		super(downloadStatus, tryCount, scaned);
		this.wid = wid;
		this.title = title;
		this.url = url;
		this.flashUrl = flashUrl;
		this.imgUrl = imgUrl;
		this.bigImgUrl = bigImgUrl;
		this.watchCount = watchCount;
		this.createTime = createTime;
		this.uploadTime = uploadTime;
		this.favCount = favCount;
		this.fileSize = fileSize;
		this.duration = duration;
		this.tags = tags;
		this.imdbScore = imdbScore;
		this.sourceType = sourceType;
		this.updateTime = updateTime;
		this.preview = preview;
		this.download_url = download_url;
		this.videoSize = videoSize;
		this.ctag = ctag;
		this.predl = predl;
		this.loop = loop;
		this.slow = slow;
		this.hotness = hotness;
		this.playlist = playlist;
		this.cid = cid;
		this.playUrls = playUrls;
		this.createDay = createDay;
		this.downloadUrlStr = downloadUrlStr;
		this.saved = saved;
		this.albumId = albumId;
		this.commentCount = commentCount;
	}
}
