/*
 * Ordering is by use count alone, highest first.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 保存的搜索历史记录实体
 */
public class SearchHistory implements Serializable, Comparable<SearchHistory> {

	public static final long serialVersionUID = -1227939717518142102L;
	public String keyword;
	//频率
	public Integer frequency;
	//更新时间
	public long updateTime;
	

	public SearchHistory(){}

	/**
	 * Starts a new entry with frequency 0 and the current time.
	 */
	public SearchHistory(String keyword){
		this.keyword = keyword;
		this.frequency = 0;
		this.updateTime = System.currentTimeMillis();
	}

	public SearchHistory(String keyword, Integer frequency, long updateTime){
		super();
		this.keyword = keyword;
		this.frequency = frequency;
		this.updateTime = updateTime;
	}

	/**
	 * Compares in reverse, so higher frequency sorts first: 5 against 2 gives 2.compareTo(5),
	 * which is negative. updateTime plays no part, and a null frequency, as the no-argument
	 * constructor leaves it, throws NullPointerException.
	 */
	@Override
	public int compareTo(SearchHistory another) {
		return another.frequency.compareTo(frequency);
	}
}
