/*
 * Base for a video downloader: it holds the cancel flag, the running byte count and the target
 * file, and subclasses supply download. Workers add bytes through the synchronized append, while
 * the timer task reads downloadSize each second and reports it with video.fileSize to
 * VideoDownloader's observers.
 */
package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.DownloadableVideo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载模版
 */
public abstract class AbstractDownloader {

	public boolean isCanceled;

	public DownloadableVideo video;

	public VideoResolu videoUrl;

	public long downloadSize = 0;

	public String downloadUrl;

	public File downloadingFile;

	public synchronized void append(long size) {
		downloadSize += size;
	}

	public void cancel() {
		isCanceled = true;
	}

	public abstract boolean download(String downloadurl) ;

	// 每秒通知一次下载进度
	public void handleDownloadProgress(Timer timer) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isCanceled) {
					// Inside the TimerTask this call is TimerTask.cancel, so it stops further
					// progress reports.
					cancel();
					return;
				}
				VideoDownloader.getInstance().notifyObservers(video, 1,
						downloadSize, video.fileSize);
			}
		}, 1000, 1000);
	}

	public boolean isCanceled() {
		return isCanceled;
	}

}
