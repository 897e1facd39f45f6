/*
 * Represents a music track that also acts as a Parseable, reporting musicId as its parse id, a
 * fixed "music/" source and a null VK. Tags arrive either as a list or as the comma-joined tag
 * string, and getTags turns the string into the list when it is first needed.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.Parseable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Music implements Serializable, Parseable {
	public static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public long sequenceId;
	@Expose
	public String musicId;
	@Expose
	public String pic;
	@Expose
	public String title;
	@Expose
	public String singer;
	@Expose
	public long duration;
	@Expose
	public long startTime;
	@Expose
	public long endTime;	

	//来源
	@Expose
	public String sourceType;
	//标签
	@Expose
	public List<String> tags;
	public String tag;
	
	public Music() {
	}
	public Music(String musicId) {
		this.musicId = musicId;
	}
	
	/**
	 * The subject argument is stored as title.
	 */
	public Music(String musicId, String pic, String subject, String singer, long duration, long startTime, long endTime, String sourceType, String tag, long sequenceId) {
		this.musicId = musicId;
		this.pic = pic;
		this.title = subject;
		this.singer = singer;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.sourceType = sourceType;
		this.tag = tag;
		this.sequenceId = sequenceId;
	}
	
	@Override
	public long getSequenceId() {
		return sequenceId;
	}
	@Override
	public String getParseId() {
		return musicId;
	}
	@Override
	public String getParseSource() {
		return "music/";
	}
	@Override
	public String getVK() {
		return null;
	}
	/**
	 * Returns tags when CommonUtil.isEmpty reports entries. Otherwise splits tag on commas and
	 * caches the result, e.g. "pop,rock" gives [pop, rock], with pieces left untrimmed. The
	 * Arrays.asList result is fixed-size, so add or remove on it throws. If StringUtil.isNotNull
	 * rejects tag, an empty ArrayList is cached.
	 */
	public List<String> getTags() {
		if(!CommonUtil.isEmpty(tags)) {
			return tags;
		}
		
		tags = new ArrayList<String>();
		if(StringUtil.isNotNull(tag)) {
			tags = Arrays.asList(tag.split(","));
		}
		
		return tags;
	}
}
