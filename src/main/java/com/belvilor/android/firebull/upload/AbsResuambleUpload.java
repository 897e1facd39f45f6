/*
 * Declares the contract for a resumable object-storage upload of one payload of type T: build the
 * request, run it, stop it, and send status to a Handler.
 */
package com.belvilor.android.firebull.upload;

import android.os.Handler;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

/**
 * oss 上传抽象类
 */
public abstract class AbsResuambleUpload<T> {
	public abstract ResumableUploadRequest getRequest();
	public abstract void releaseHandler();
	public abstract void resumableUploadWithRecordPathSetting();
	public abstract void setHandler(Handler handler);
	public abstract void setUploadObject(T object);
	public abstract void stopUpload();
	public abstract String generateRecordFileIfNo();
}
