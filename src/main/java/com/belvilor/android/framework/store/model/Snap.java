package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 趣点 (short clip)
 * A short clip cut from a source video (table of SnapDao); qudianId is the key. tags from the
 * server are stored joined with "," in tag; localPath is the clip's file on this device.
 */
public class Snap implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String qudianId;
	@Expose
	public String uid;
	@Expose
	public String title;
	@Expose
	public String sourceVideo;
	@Expose
	public int upvoteNum;
	@Expose
	public int favNum;
	@Expose
	public int watchNum;
	@Expose
	public String imgUrl;
	@Expose
	public String videoSize;
	@Expose
	public long duration;
	@Expose
	public long startTime;
	@Expose
	public long endTime;
	@Expose
	public long created;
	@Expose
	public int width;
	@Expose
	public int height;
	@Expose
	public String cid;
	@Expose
	public boolean fav;
	@Expose
	public long sequenceId;
	@Expose
	public int commentCount;
	@Expose
	public String tag;
	@Expose
	public List<String> tags;
	@Expose
	public boolean isUpvoted;
	public String localPath;
	@Expose
	public boolean isAllowReCr;
	@Expose
	public boolean isOpen;
	@Expose
	public String sourceType;
	@Expose
	public String musicId;
	@Expose
	public String ctag;
	@Expose
	public String jointContent;
	@Expose
	public String characters;
	@Expose
	public String expressIds;
	@Expose
	public String arIds;
	@Expose
	public String stationUrl;

	public Snap() {
	}

	public Snap(String qudianId, String uid, String title, String sourceVideo, int upvoteNum, int favNum,
				int watchNum, String imgUrl, String videoSize, long duration, long startTime,
				long endTime, long created, int width, int height, String cid, boolean fav, long sequenceId,
				int commentCount, String tag, boolean isUpvoted, String localPath, boolean isAllowReCr,
				boolean isOpen, String sourceType, String musicId, String ctag, String jointContent,
				String characters, String expressIds, String arIds, String stationUrl) {
		this.qudianId = qudianId;
		this.uid = uid;
		this.title = title;
		this.sourceVideo = sourceVideo;
		this.upvoteNum = upvoteNum;
		this.favNum = favNum;
		this.watchNum = watchNum;
		this.imgUrl = imgUrl;
		this.videoSize = videoSize;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.created = created;
		this.width = width;
		this.height = height;
		this.cid = cid;
		this.fav = fav;
		this.sequenceId = sequenceId;
		this.commentCount = commentCount;
		this.tag = tag;
		this.isUpvoted = isUpvoted;
		this.localPath = localPath;
		this.isAllowReCr = isAllowReCr;
		this.isOpen = isOpen;
		this.sourceType = sourceType;
		this.musicId = musicId;
		this.ctag = ctag;
		this.jointContent = jointContent;
		this.characters = characters;
		this.expressIds = expressIds;
		this.arIds = arIds;
		this.stationUrl = stationUrl;
	}
}
