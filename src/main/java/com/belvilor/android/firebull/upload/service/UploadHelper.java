package com.belvilor.android.firebull.upload.service;

import android.content.Intent;

import com.belvilor.android.framework.Application;

/**
 * Starts and stops the upload: callers fill UploadLiveControler's queue and set its handler, then
 * call startUpload; stop ends the upload service, which cancels a running upload.
 */
public class UploadHelper {

	public static UploadHelper instance;

	/**
	 * Lazy, unsynchronized singleton, like UploadLiveControler's.
	 */
	public static UploadHelper getInstance() {
		if (instance == null) {
			instance = new UploadHelper();
		}
		return instance;
	}

	/**
	 * Starts the upload service, which begins the first queued file.
	 */
	public void startUpload() {
		Application app = Application.getInstance();
		app.startService(new Intent(app, UploadLiveService.class));
	}

	/**
	 * Stops the upload service; the queue itself is left as it is.
	 */
	public void stop() {
		Application app = Application.getInstance();
		app.stopService(new Intent(app, UploadLiveService.class));
	}
}
