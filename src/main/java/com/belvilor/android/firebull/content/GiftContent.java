/*
 * Gson response for gifts: success and message, the Gift entries, and accountWrapper, which is the
 * same DividendInfo type that DividendContent uses.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.DividendInfo;
import com.belvilor.android.firebull.model.Gift;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class GiftContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public List<Gift> gifts;

	@Expose
	public DividendInfo accountWrapper;
}
