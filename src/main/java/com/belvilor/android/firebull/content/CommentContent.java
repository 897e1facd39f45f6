/*
 * Gson response for a page of video comments: success flag, the VideoComment list, lastPos, and
 * total, which is the full comment count rather than this page's size.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.VideoComment;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class CommentContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public List<VideoComment> comments;

	@Expose
	public int lastPos;
	
	@Expose
	public int total;// 评论总数
	
}
