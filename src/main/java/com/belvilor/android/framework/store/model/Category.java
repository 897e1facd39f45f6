/*
 * Content category read partly from JSON. Only cid, name, seq and fav carry @Expose; ver, hot,
 * init_line and the two editing fields are left to the constructors or callers.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Category implements Serializable {
	public static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String cid;//id
	@Expose
	public String name;//名字
	@Expose
	public int seq;//播放次数
	public int ver;
	@Expose
	public int fav;
	public int hot;
	public int init_line;
	
	/**
	 * Defaults to true, and no constructor changes it.
	 */
	public boolean isEditable = true;
	//关注的分类是从第几个标签来的
	public int indexOfCategoryTab;
	
	public Category(){};
	public Category(String cid) {
		super();
		this.cid = cid;
	}

	/**
	 * The parameter order differs from the field order: ver comes before seq.
	 */
	public Category(String cid, String name, int ver, int seq, int fav, int hot, int init_line) {
		super();
		this.cid = cid;
		this.name = name;
		this.ver = ver;
		this.seq = seq;
		this.fav = fav;
		this.hot = hot;
		this.init_line = init_line;
	}
}
