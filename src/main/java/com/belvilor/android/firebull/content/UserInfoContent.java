/*
 * Holds a user info reply: one UserInfo, success, msg, a loginFlag and a WeChatInfo from this
 * package.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserInfoContent extends DataContent {
	
	@Expose
	public UserInfo user;

	@Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public boolean loginFlag;
    @Expose
    public WeChatInfo wechatInfo;

}
