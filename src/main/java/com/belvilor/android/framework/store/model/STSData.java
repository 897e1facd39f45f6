/*
 * Holds upload settings read from JSON and derives values from them: host splits into a bucket key
 * and the rest, and callback parses into STSCallBack.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

public class STSData implements Serializable{

	/**
	 * AK
	 */
	@Expose
	public String accessid;
	/**
	 * callback
	 */
	@Expose
	public String callback;
	/**
	 * EXPIRE
	 */
	@Expose
	public long expire;
	/**
	 * host
	 */
	@Expose
	public String host;
	/**
	 * KEY
	 */
	@Expose
	public String key;
	/**
	 * SK
	 */
	@Expose
	public String secret;
	/**
	 * SS
	 */
	@Expose
	public String signature;

	@Expose
	public String wid;

	public static final long serialVersionUID = -1227939717518142102L;
	
	/**
	 * Takes the text before the first dot, e.g. host "a.b.c" gives "a"; split takes a regex, so
	 * the dot is escaped.
	 */
	public String getBucketKey() {
		String[] temp = host.split("\\.");
		return host.substring(0,temp[0].length());
	}
	
	/**
	 * Takes the text after the first dot, so "a.b.c" gives "b.c"; a host with no dot makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public String getHost() {
		String[] temp = host.split("\\.");
		return host.substring(temp[0].length() + 1,host.length());
	}
	
	/**
	 * Passes callback through StringUtil.getFromBase64, then maps the resulting JSON onto
	 * STSCallBack with a new Gson.
	 */
	public STSCallBack getCallBack() {
		String reData = StringUtil.getFromBase64(callback);
		Gson gson = new Gson();
		STSCallBack stsCallBack = gson.fromJson(reData, STSCallBack.class);		
		return stsCallBack;
	}
	
	public class STSCallBack {
		public String callbackUrl;
		public String callbackBody;
		public String callbackBodyType;
	}
}
