/*
 * Holds VideoDiamond entries under users with lastPos and two double totals, totalDiamond and
 * publisherDiamond, mapped by name.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.VideoDiamond;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class VideoDiamondContent extends DataContent {

	@Expose
	public int lastPos;
	@Expose
	public double totalDiamond;
	@Expose
	public double publisherDiamond;
	@Expose
	public List<VideoDiamond> users;
}
