/*
 * Holds a searched topic keyword with a use count and an update time, and sorts by that count,
 * highest first.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class SearchTopicHistory implements Comparable<SearchTopicHistory>, Serializable {

	public static final long serialVersionUID = -1227939717518142102L;
	public String keyword;
	//频率
	public Integer frequency;
	//更新时间
	public long updateTime;


	public SearchTopicHistory(){}

	/**
	 * Starts a new entry with frequency 0 and the current time.
	 */
	public SearchTopicHistory(String keyword){
		this.keyword = keyword;
		this.frequency = 0;
		this.updateTime = System.currentTimeMillis();
	}

	public SearchTopicHistory(String keyword, Integer frequency, long updateTime){
		super();
		this.keyword = keyword;
		this.frequency = frequency;
		this.updateTime = updateTime;
	}

	/**
	 * Reverse order by frequency, so counts 7 and 3 sort 7 first; equal counts compare as equal
	 * whatever updateTime says, and a null frequency throws NullPointerException.
	 */
	@Override
	public int compareTo(SearchTopicHistory another) {
		return another.frequency.compareTo(frequency);
	}
}
