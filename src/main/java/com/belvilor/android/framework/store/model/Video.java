package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.Parseable;
import com.belvilor.android.framework.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 视频
 * Base of the stored video rows (HisVideo, KeepVideo, ScanVideo, DownloadableVideo, ZeromVideo).
 * Its play address is resolved by VideoUrlAuther with the wid under "video/".
 */
public class Video implements Serializable, Parseable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String wid;
	@Expose
	public String title;
	@Expose
	public String url;
	@Expose
	public String flashUrl;
	@Expose
	public String imgUrl;
	@Expose
	public String bigImgUrl;
	@Expose
	public int watchCount;
	@Expose
	public String createTime;
	@Expose
	public String uploadTime;
	@Expose
	public int favCount;
	@Expose
	public long fileSize;
	@Expose
	public long duration;
	/**
	 * Stored form of vdTags, joined with ",".
	 */
	@Expose
	public String tags;
	@Expose
	public List<String> vdTags;
	@Expose
	public float imdbScore;
	@Expose
	public int sourceType;
	@Expose
	public String preview;
	@Expose
	public String download_url;
	@Expose
	public String videoSize;
	@Expose
	public String ctag;
	@Expose
	public boolean predl;
	@Expose
	public boolean loop;
	@Expose
	public boolean slow;
	@Expose
	public float hotness;
	@Expose
	public String playlist;
	/**
	 * Stored form of topicids, joined with ",".
	 */
	@Expose
	public String cid;
	@Expose
	public List<String> topicids;
	@Expose
	public Topic topic;
	@Expose
	public List<PlayUrl> urls;
	@Expose
	public boolean saved;
	@Expose
	public String albumId;
	@Expose
	public int commentCount;
	@Expose
	public long msec;
	@Expose
	public long sequenceId;

	/**
	 * Local time of the last change of the row, in milliseconds; the stored lists sort on it.
	 */
	@Expose
	public long updateTime;
	@Expose
	public String playUrls;
	@Expose
	public String downloadUrlStr;

	public Video() {
	}

	public Video(String wid) {
		this.wid = wid;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * The stored string; when none is set yet, the JSON form of urls (null when there are none).
	 */
	public String getPlayUrls() {
		if (TextUtils.isEmpty(playUrls) && urls != null && !urls.isEmpty()) {
			return JsonUtil.toJson(urls);
		}
		return playUrls;
	}

	public void setPlayUrls(String playUrls) {
		this.playUrls = playUrls;
	}

	public String getDownloadUrlStr() {
		return downloadUrlStr;
	}

	public void setDownloadUrlStr(String downloadUrlStr) {
		this.downloadUrlStr = downloadUrlStr;
	}

	@Override
	public String getParseId() {
		return wid;
	}

	@Override
	public String getParseSource() {
		return "video/";
	}

	@Override
	public long getSequenceId() {
		return sequenceId;
	}

	/**
	 * Videos carry no vk, so they are signed without one.
	 */
	@Override
	public String getVK() {
		return null;
	}
}
