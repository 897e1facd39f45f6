/*
 * Holds the saved progress of one block in a multi-threaded download: the video and path, the
 * thread, how far that block has got, the file size and a position.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 采用多线程下载的情况下
 * 保存的下载分块的实体
 */
public class MTDownloadSplitter implements Serializable{

	public static final long serialVersionUID = -1227939717518142102L;
	public Long id;
	public String downloadPath;
	public String wid;
	public int threadId;
	public long updateTime;
	//进度
	public long downloadLength;
	public long fileSize;
	//位置
	public int pos;

	public MTDownloadSplitter(){}

	public MTDownloadSplitter(Long id){
		this.id = id;

	}

	/**
	 * Arguments come in a different order from the fields: downloadLength comes before updateTime,
	 * and fileSize comes last, after pos.
	 */
	public MTDownloadSplitter(Long id, String downloadPath, String wid, int threadId, long downloadLength, long updateTime, int pos, long fileSize){
		super();
		this.id = id;
		this.downloadPath = downloadPath;
		this.wid = wid;
		this.threadId = threadId;
		this.downloadLength = downloadLength;
		this.updateTime = updateTime;
		this.pos = pos;
		this.fileSize = fileSize;
	}
}
