/*
 * Gson response with success, the values jk, jkb and balance, ScoreRecordContent entries,
 * nextProduceInterval, the ad counters adNum, adRemainNum, adReward and adInterval, a source, and
 * team level and activity.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class FireDiamondContent extends DataContent{

	@Expose
	public boolean success;

	@Expose
	public long jk;

	@Expose
	public double balance;

	@Expose
	public List<ScoreRecordContent> scoreDiamondWrapperList;

	@Expose
	public int nextProduceInterval;

	@Expose
	public long jkb;

	@Expose
	public int adNum;

	@Expose
	public int adReward;

	@Expose
	public String source;

	@Expose
	public int adRemainNum;

	@Expose
	public int teamLevel;

	@Expose
	public int adInterval;

	@Expose
	public int teamActivity;
}
