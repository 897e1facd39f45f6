/*
 * Represents a video as stored in the offline scan table, reusing the fields of Video. The copy
 * constructor takes a chosen set of fields from any Video. It reads play and download URLs through
 * their getters and fills cid from topicids when cid is empty. The long constructor restores a row
 * field by field.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 * 离线视频扫描表对应的视频实体
 *
 */
public class ScanVideo extends Video implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	public ScanVideo() {
	}

	public ScanVideo(String wid) {
		super();
		this.wid = wid;
	}

	/**
	 * Fields not copied here, such as url, flashUrl, favCount and tags, keep their defaults;
	 * object fields such as urls and topic share references with the source video.
	 */
	public ScanVideo(Video video) {
		super();
		this.wid = video.wid;
		this.title = video.title;
		this.imgUrl = video.imgUrl;
		this.bigImgUrl = video.bigImgUrl;
		this.watchCount = video.watchCount;
		this.createTime = video.createTime;
		this.uploadTime = video.uploadTime;
		this.fileSize = video.fileSize;
		this.urls = video.urls;
		this.topic = video.topic;
		this.duration = video.duration;
		this.sourceType = video.sourceType;
		this.updateTime = video.updateTime;
		this.preview = video.preview;
		this.videoSize = video.videoSize;
		this.ctag = video.ctag;
		this.slow = video.slow;
		this.loop = video.loop;
		this.playlist = video.playlist;
		this.playUrls = video.getPlayUrls();
		this.downloadUrlStr = video.getDownloadUrlStr();
		// cid falls back to topicids joined with commas, then to the empty string: a null cid with
		// topicids [t1, t2] gives "t1,t2".
		this.cid = TextUtils.isEmpty(video.cid) ? (CommonUtil.isEmpty(video.topicids) ? "" : StringUtil.join(video.topicids, ",") ) : video.cid;
		this.saved = video.saved;
		this.albumId = video.albumId;
		this.commentCount = video.commentCount;
	}

	/**
	 * Each argument goes into the field of the same name, except downloadUrl, which fills
	 * download_url.
	 */
	public ScanVideo(String wid, String title, String url, String flashUrl, String imgUrl, String bigImgUrl, int watchCount,
			String createTime, String uploadTime, int favCount, long fileSize, long duration, String tags, float imdbScore, int sourceType,
			long updateTime, String preview, String downloadUrl, String videoSize, String ctag, boolean predl, boolean loop, boolean slow, float hotness, String playlist,
					 String cid, String playUrls, String downloadUrlStr, boolean saved, String albumId, int commentCount){
		super();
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
		this.download_url = downloadUrl;
		this.videoSize = videoSize;
		this.ctag = ctag;
		this.predl = predl;
		this.loop = loop;
		this.slow = slow;
		this.hotness = hotness;
		this.playlist = playlist;
		this.cid = cid;
		this.playUrls = playUrls;
		this.downloadUrlStr = downloadUrlStr;
		this.saved = saved;
		this.albumId = albumId;
		this.commentCount = commentCount;
	}
}
