/*
 * Same paging shape as FbMessageContent, but for FbMessageSession entries: totalPage, currentPage,
 * an int hasMore and the datas list.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessageSession;

import java.util.ArrayList;

public class FbMessageSessionContent extends DataContent{

	@Expose
	public int totalPage;
	@Expose
	public int currentPage;
	@Expose
	public int hasMore;
	@Expose
	public ArrayList<FbMessageSession> datas;
}
