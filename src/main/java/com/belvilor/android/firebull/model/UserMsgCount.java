/*
 * Serializable, Gson-mapped set of per-category integer counters for a user, such as follows,
 * likes, comments, gifts and notices. It also nests two VotingPower objects that carry the
 * countdown state for fire power and voting power.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserMsgCount implements Serializable{
	
	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public int accounts;
	@Expose
	public int follows;
	@Expose
	public int subscribes;
	@Expose
	public int votes;
	@Expose
	public int invites;
	@Expose
	public int notices;
	@Expose
	public int liveNotices;
	@Expose
	public int likes;
	@Expose
	public int fcRedPack;
	@Expose
	public int comments;
	@Expose
	public VotingPower firePower;
	@Expose
	public VotingPower votingPower;
	@Expose
	public int gifts;
}
