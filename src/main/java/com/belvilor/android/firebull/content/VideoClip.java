/*
 * Extends BaseMedia with clip bounds; getDuration returns endTime minus startTime, so 1500 and
 * 4000 give 2500.
 */
package com.belvilor.android.firebull.content;

public class VideoClip extends BaseMedia {

	public String id;
	public String imgUrl;
	public long startTime;
	public long endTime;
	public int aspect; // 1为比列；2为全屏
	public int originWidth;
	public int originHeight;
	
	public long getDuration(){
		return endTime - startTime;
	}
}
