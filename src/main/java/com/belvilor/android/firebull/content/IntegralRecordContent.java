/*
 * Gson response for a page of IntegralRecord entries with lastPos. It also carries the FT figures
 * (total, locked and active) and the experience-card and frozen experience-card amounts, plus the
 * tip strings coldTip and scoreTip.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.IntegralRecord;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class IntegralRecordContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public List<IntegralRecord> recordWrapperList;
	
	@Expose
	public int lastPos;
	@Expose
	public double totalScore; //FT
	@Expose
	public double lockScore;  //锁定FT
	@Expose
	public double activeScore;//活跃FT
	@Expose
	public double expCardScore;//体验币
	@Expose
	public double freezeScore;//冻结体验币
	@Expose
	public String coldTip;
	@Expose
	public String scoreTip;
	
}
