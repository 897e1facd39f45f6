/*
 * Gson response with success, a UserMsgCount indicator, an interval, a forced-logout tip, the
 * taskMark and taskOpen flags, and giftPackOpen.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.UserMsgCount;
import com.belvilor.android.framework.lib.data.DataContent;

public class LooperCntContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public UserMsgCount indicator;
	
	@Expose
	public int interval;
	
	@Expose
	public String forceLogoutTip;

	@Expose
	public boolean taskMark;

	@Expose
	public boolean taskOpen;

	@Expose
	public boolean giftPackOpen;//	是否有礼包
}
