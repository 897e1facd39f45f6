/*
 * Serializable, Gson-mapped power state, nested twice in UserMsgCount, with a pending vote count
 * and two countdowns in whole seconds.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VotingPower implements Serializable{
	
	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int votes;//即将恢复的粉力
	@Expose
	public int coldDownSeconds;//距离能点亮的时间 秒
	@Expose
	public int restoreSeconds;//距离恢复点亮粉力时间 秒
}
