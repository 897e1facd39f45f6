/*
 * Describes a local video or image file, adding an id, a size, a source path, a crop flag and a
 * cover image path to BaseMedia. One constructor fills a full video record, and the other sets
 * only a path and a shooting time.
 */
package com.belvilor.android.firebull.content;

/**
 * 本地媒体文件信息(视频，图片)
 * 
 */
public class MediaFile extends BaseMedia {

	public static final String TYPE_MEDIA_CAMERA = "camera";

	public String id;
	
	public long size;

	public String sourcePath;

	public boolean logoCrop;

	// 覆盖父类的 title
	public String title;
	
	public String videoImgPath;

	public MediaFile() {}

	public MediaFile(String title, String path, String imagePath, long size,
                     long duration, long time) {
		this.title = title;
		this.path = path;
		this.videoImgPath = imagePath;
		this.size = size;
		this.duration = duration;
		this.shootingTime = time;
	}

	/**
	 * time is unboxed into the long shootingTime, so passing null throws NullPointerException.
	 */
	public MediaFile(String path, Long time) {
		this.path = path;
		this.shootingTime = time;
	}
}
