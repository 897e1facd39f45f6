/*
 * Maps the state of a pk round from JSON: its id, the pkAnchor and curAnchor Anchor objects, a
 * status, the seconds left and a rule link, plus the status of the next round.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Anchor;

import java.io.Serializable;

public class LiveWaCoinPk implements Serializable {

	public static final int PK_PREPARED = 0;
	public static final int PK_IN = 1;
	public static final int PK_RESULT = 2;
	/**
	 * Sits outside the 0 to 2 range of the three round constants above.
	 */
	public static final int STATUS_INVALID = -1;

	public static final int NEXT_PK_NO_START = 0;
	public static final int NEXT_PK_START = 1;
	public static final int NEXT_PK_SIGNED = 2;
	public static final int NEXT_PK_HAS_MATCHED = 3;
	/**
	 * These NEXT_PK codes run 0 to 4 and overlap the round values 0 to 2, so a number alone does
	 * not tell which scale it belongs to.
	 */
	public static final int NEXT_PK_NO_MATCH = 4;

	/**
	 * 本场pk信息
	 */
	@Expose
	public String pkId;
	@Expose
	public Anchor pkAnchor;
	@Expose
	public int pkStatus;
	@Expose
	public int leftSecond;

	/**
	 * 自己信息
	 */
	@Expose
	public Anchor curAnchor;

	@Expose
	public String pkRuleUrl;

	/**
	 * 下一场pk信息
	 */
	@Expose
	public int nextStatus;

	public static final long serialVersionUID = -1227939717518142102L;
}
