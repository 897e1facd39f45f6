/*
 * Gson model of a friend-list entry, with a lazily derived index letter for grouping by pinyin.
 */
package com.belvilor.android.firebull.im.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

public class ImFriend implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String uid; 
	@Expose
	public String nickName;
	
	@Expose
	public String picAddress;
	
	@Expose
	public String pinyin;

	public String firstLetter;

	/**
	 * Caches the result in firstLetter. pinyin must be non-null and non-empty for the substring
	 * call. For example, "Zhang" gives "z", while "8ball" gives "#".
	 */
	public String getFirstLetter() {
		if (StringUtil.isNotNull(firstLetter)) {
			return firstLetter;
		} 

		String first = pinyin.substring(0, 1).toLowerCase();
		if (first.matches("[a-z]")) {
			firstLetter = first;
		} else {
            firstLetter = "#";
        }

		return firstLetter;
	}
}
