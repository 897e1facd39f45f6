/*
 * Drives a service that downloads kept videos one at a time. start() takes the first downloadable
 * KeepVideo from the database and launches KeepDownloadService with it, provided the network is
 * allowed, the disk is not full and the service is not already running. stop() halts
 * VideoDownloader and then the service. pause and pauseAll just stop; delete stops and then starts
 * the next video.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.os.Looper;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.List;

public class DownloadHelper {

	/**
	 * The holder class loads, and creates the instance, on the first getInstance call.
	 */
	private static class DownloadHelperHolder {
		public static DownloadHelper instance = new DownloadHelper();
	}

	public static DownloadHelper getInstance() {
		return DownloadHelperHolder.instance;
	}

	private DownloadHelper() {
	}

	/**
	 * 启动下载服务；系统拒绝启动服务时提示用户
	 */
	private void startDownloadKeepVideo(Video keepVideo) {
		try {
			Intent intent = new Intent(Application.getInstance(), KeepDownloadService.class);
			// The service reads the video from the "extra_download" extra.
			intent.putExtra("extra_download", keepVideo);
			Application.getInstance().startService(intent);
		} catch (SecurityException e) {
			// The toast is shown only on the main thread; elsewhere the refusal is only logged.
			if(Looper.myLooper() == Looper.getMainLooper()) {
				CommonUtil.showToast("由于手机系统限制,无法下载!建议您连接上充电器再下载视频");
			}
			LogUtil.e(e);
		}
	}

	/**
	 * 停止当前下载，再开始下一轮下载
	 */
	public void delete(Video item){
		// The item is not used; whatever start() picks next is downloaded.
		this.stop();
		//开始下一轮下载
		this.start();
	}

	/**
	 * 手动下载单个视频.
	 * 正在下载的视频不能被手动下载。
	 */
	public synchronized void download(KeepVideo item) {
		// Downloads run on Wi-Fi, or on mobile data when that is allowed.
		if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()) {
			return;
		}
		// A request made while the service runs is dropped, not queued.
		if(Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())){
			return;
		}

		startDownloadKeepVideo(item);
	}


	/**暂停下载.**/
	public void pause(Video item){
		// The item is ignored; everything in progress stops.
		stop();
	}

	/**暂停所有下载.**/
	public void pauseAll(){
		stop();
	}

	/**停止当前下载**/
	public void stop() {
		// The downloader is stopped before its service.
		VideoDownloader.getInstance().stop();
		Intent intent = new Intent(Application.getInstance(), KeepDownloadService.class);
		Application.getInstance().stopService(intent);
	}

	/**开始下一视频的下载.**/
	public void start() {
		if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()) {
			return;
		}
		//判断磁盘空间是否允许下载
		if(FileHelper.diskOverflow()){
			return;
		}
		//取最近需要下载的视频
		List<KeepVideo> keepVideos = ((KeepVideoDao)DaoManager.getInstance().getDao(KeepVideo.class)).getDownloadableVideos(false);
		KeepVideo keepVideo = null;
		if(!CommonUtil.isEmpty(keepVideos)) {
			keepVideo = keepVideos.get(0);
		}
		if(keepVideo == null){
			return;
		}
		// When the service is already running it keeps its current video and this call does
		// nothing.
		if (!Application.isRuningService(Application.getInstance(),KeepDownloadService.class.getName())) {
			startDownloadKeepVideo(keepVideo);
		}
	}
}
