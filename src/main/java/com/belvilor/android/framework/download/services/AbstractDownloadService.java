/*
 * Base Android service that accepts one download request at a time. onStartCommand stops the
 * service when the start intent lacks the download extra. Otherwise it sets the volatile
 * isServices flag and hands the intent to the subclass's startDownload. While the service is
 * alive, a receiver registered in onCreate and removed in onDestroy listens for
 * ACTION_LOCAL_TO_ADD broadcasts. A broadcast from this same package that carries a Video stops
 * the service and calls DownloadHelper's start.
 */
package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.Serializable;

/**
 * @ClassName: AbstractDownloadService
 * @Description: 下载服务基类
 */
public abstract class AbstractDownloadService extends Service{

	public static final String FLAG_DOWNLOAD_EXTRA = "extra_download";//下载标识
	public DownloadedReceiver mDownloadedReceiver;
	/**
	 * Set by the first accepted start and cleared only by stopService; while it is true, later
	 * start commands return early without reaching startDownload.
	 */
	public volatile boolean isServices;//是否服务中

	/**
	 * 注册广播监听服务
	 */
	private void registReceivers() {
		mDownloadedReceiver = new DownloadedReceiver();
		IntentFilter intentFilter = new IntentFilter(VideoDownloader.ACTION_LOCAL_TO_ADD);
		registerReceiver(mDownloadedReceiver, intentFilter);
	}

	/**
	 * 注销广播监听服务
	 */
	private void unRegistReceivers() {
		// Guards the case where the receiver was never created, since unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (mDownloadedReceiver != null) {
			unregisterReceiver(mDownloadedReceiver);
		}
	}

	/**
	 * 判断Intent是否有要下载的视频
	 * @param intent
	 */
	public boolean checkExtra(Intent intent){
		if (intent != null && intent.hasExtra(FLAG_DOWNLOAD_EXTRA)) {
			return true;
		}
		return false;
	}

	/**
	 * 重新下载视频
	 * @param downloadable
	 */
	public abstract void redownload(DownloadableVideo downloadable);

	/**
	 * 数据无异常后开始下载
	 * @param intent
	 */
	public abstract void startDownload(Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		registReceivers();
		LogUtil.d("--------AbstractDownloadService.onCreate");
	}

	@Override
	public int onStartCommand(Intent _intent, int flags, int startId) {
		Intent intent = _intent;
		// A null intent, which the system can pass when it restarts the service, or an intent
		// without the download extra ends the service at once.
		if (!checkExtra(intent)) {
			stopService();
			return super.onStartCommand(intent, flags, startId);
		}
		//如果不是启动的服务
		if (!isServices) {
			isServices = true;
		}else{
			// A second request that arrives while one is in progress is dropped, not queued.
			return super.onStartCommand(intent, flags, startId);
		}
		startDownload(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 结束服务
	 */
	public void stopService() {
		// stopSelf only asks the system to stop the service, so the flag is cleared right away and
		// a new start with an extra is accepted even before onDestroy runs.
		stopSelf();
		isServices = false;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d("----------AbstractDownloadService.onDestroy");
		unRegistReceivers();
		super.onDestroy();
	}


	/**
	 * 接收本应用添加视频的广播，结束服务并尝试启动下载
	 */
	private class DownloadedReceiver extends BroadcastReceiver {

		/**
		 * The video argument is not read; any matching broadcast ends this service and then calls
		 * DownloadHelper's start.
		 */
		private void notify(Video video) {
			stopService();
            DownloadHelper.getInstance().start(); //开启下载服务
		}


		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("-------onReceive------ " + intent.getStringExtra("package"));
			if (VideoDownloader.ACTION_LOCAL_TO_ADD.equals(intent.getAction())) {
				String packageName = intent.getStringExtra("package");
				// Only broadcasts whose package extra equals this app's package go on; a missing
				// package extra also returns here, because equals(null) is false.
				if (!context.getPackageName().equals(packageName)) {
					return;
				}
			}

			final Serializable serializable = intent.getSerializableExtra("waqu_extra_video");
			// A payload that is absent or is not a Video is ignored.
			if (serializable != null && serializable instanceof Video) {
				Video video = (Video) serializable;
				notify(video);
			}
		}
	}
}
