package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 专题
 * A topic (channel) with its local follow state; cid is the key. status 1 means liked by the
 * user; status, ver, seq and cf are kept locally across server refreshes (see TopicDao.save).
 */
public class Topic implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String cid;
	@Expose
	public String name;
	@Expose
	public long lastUpdate;
	@Expose
	public int videoCount;
	@Expose
	public int likeCount;
	@Expose
	public boolean liked;
	@Expose
	public boolean headline;
	@Expose
	public int status;
	@Expose
	public int ver;
	@Expose
	public int seq;
	@Expose
	public String cf;
	@Expose
	public String ctag;

	public Topic() {
	}

	public Topic(String cid, String name, long lastUpdate, int videoCount, int likeCount,
				 boolean liked, boolean headline, int status, int ver, int seq, String cf,
				 String ctag) {
		this.cid = cid;
		this.name = name;
		this.lastUpdate = lastUpdate;
		this.videoCount = videoCount;
		this.likeCount = likeCount;
		this.liked = liked;
		this.headline = headline;
		this.status = status;
		this.ver = ver;
		this.seq = seq;
		this.cf = cf;
		this.ctag = ctag;
	}
}
