/*
 * Gson response for invited friends: success flag, total count, lastPos, a title and this page's
 * InviteFriend list.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.InviteFriend;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class InviteFriendContent extends DataContent{

	@Expose
	public boolean success;
	
	@Expose
	public int total;
	
	@Expose
	public int lastPos;
	
	@Expose
	public String title;
	
	@Expose
	public List<InviteFriend> users;
	
	

}
