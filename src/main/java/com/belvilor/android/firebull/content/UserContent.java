/*
 * Holds a user list reply: lastPos, UserInfo entries, Anchor entries under userFaces, and success,
 * msg and tk_check; lists stay null when their keys are absent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

public class UserContent extends DataContent {

	@Expose
	public int lastPos;
	@Expose
	public List<UserInfo> users;
	@Expose
	public List<Anchor> userFaces;
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public boolean tk_check;
}
