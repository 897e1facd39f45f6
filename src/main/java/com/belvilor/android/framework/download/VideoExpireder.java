/*
 * Checks whether free disk space exceeds a fixed threshold, and announces a video's removal by
 * broadcast. delete itself removes no file here; it only broadcasts ACTION_LOCAL_TO_REDUCE and
 * returns the recorded size.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 过期文件删除者
 * 
 */
@Deprecated
public class VideoExpireder {

	/**
	 * 30 * 1024 * 1024 = 31,457,280 bytes. checkSpace requires strictly more than this.
	 */
	public static final int DEFAUT_SIZE = 30 * 1024 * 1024;

	public static final String ZEROM_DISK_COUNT = "zerom_disk_count";

	public static VideoExpireder instance;

	public static synchronized VideoExpireder getInstance() {
		if (instance == null) {
			instance = new VideoExpireder();
		}
		return instance;
	}

	/**
	 * 检测空间是否足够下载
	 * 
	 * @return
	 */
	public boolean checkSpace() {
		long diskCount = FileHelper.getAvailableDiskCount();
		return diskCount > DEFAUT_SIZE ? true : false;
	}

	/**
	 * 广播视频删除通知
	 * 
	 * @param zeromVideo
	 * @return 视频文件大小
	 */
	public long delete(ZeromVideo zeromVideo) {
		LogUtil.d("-----------deleted: " + zeromVideo.wid);
		Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		intent.putExtra(VideoDownloader.EXTRA_VIDEO, zeromVideo);
		Application.getInstance().sendBroadcast(intent);
		// Returns the stored fileSize, not a size measured on disk.
		return zeromVideo.fileSize;
	}
}
