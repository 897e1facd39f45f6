package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 本地音乐
 * A local music file (table of SongDao); fileName is the key.
 */
public class Song implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String fileName;
	@Expose
	public String fileTitle;
	@Expose
	public String singer;
	@Expose
	public String album;

	public Song(String fileName, String fileTitle, String singer, String album) {
		this.fileName = fileName;
		this.fileTitle = fileTitle;
		this.singer = singer;
		this.album = album;
	}
}
