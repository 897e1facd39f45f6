/*
 * Gson response for a page of Live entries: success, message, lastPos and the lives list, which
 * stays null when the JSON omits it.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class LiveContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public String msg;
	
	@Expose
	public int lastPos;
	
	@Expose
	public List<Live> lives;
	
}
