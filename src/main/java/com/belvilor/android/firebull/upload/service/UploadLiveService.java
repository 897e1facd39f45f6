package com.belvilor.android.firebull.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.firebull.upload.controler.UploadLiveControler;

/**
 * Keeps the app alive while UploadLiveControler works through its queue; the controler uploads
 * only while this service runs. Each start begins the next queued file; UploadHelper stops it when
 * the queue is done or the upload is abandoned.
 */
public class UploadLiveService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadLiveControler.getInstance().start();
		// Not restarted by the system: the queue lives in memory only.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Whatever is still uploading is cancelled with the service.
		UploadLiveControler.getInstance().stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
