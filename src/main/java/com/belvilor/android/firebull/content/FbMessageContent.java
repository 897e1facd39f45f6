/*
 * Gson page of FbMessage records with totalPage and currentPage; hasMore is an int rather than a
 * boolean, so it is read from the JSON as a number.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.FbMessage;

import java.util.ArrayList;

public class FbMessageContent extends DataContent{

	@Expose
	public int totalPage;
	@Expose
	public int currentPage;
	@Expose
	public int hasMore;
	@Expose
	public ArrayList<FbMessage> datas;
}
