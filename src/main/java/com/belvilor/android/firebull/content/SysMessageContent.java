/*
 * Holds a list of SystemMessage entries with an int lastPos, each mapped from its JSON key.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.SystemMessage;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class SysMessageContent extends DataContent {
	
	@Expose
	public int lastPos;
	@Expose
	public List<SystemMessage> messages;
}
