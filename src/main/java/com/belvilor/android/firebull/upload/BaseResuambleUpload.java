/*
 * Implements the shared resumable-upload flow. setUploadObject takes the local file path from an
 * UploadLiveData payload. getRequest builds a request for the STS bucket and key, with server
 * callback parameters and a progress hook. resumableUploadWithRecordPathSetting submits that
 * request and blocks until it ends. Subclasses must set oss and stsData before starting, and they
 * implement the success, failure and Handler hooks. The running task is kept in resumableTask so
 * that stopUpload can cancel it.
 */
package com.belvilor.android.firebull.upload;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * oss上传抽象类
 */
public abstract class BaseResuambleUpload<T> extends AbsResuambleUpload<T> {

	public T uploadObject;
	public OSS oss;
	public STSData stsData;
	/**
	 * This is set only for an UploadLiveData payload; for any other type it stays null, and
	 * getRequest then returns null.
	 */
	public String uploadPath;
	public Handler handler;
	public String callBack;
	public OSSAsyncTask resumableTask;
	public String uploadRecordFilePath;
	public ResumableUploadRequest request;

	public abstract void onUploadSuccess(ResumableUploadResult result);
	public abstract void onUploadFail();
	public abstract void sendHandler(int msgText);
	public abstract void sendProgressHandler(long currentSize, long totalSize);

	@Override
	public void setUploadObject(T object) {
		this.uploadObject = object;
		if (uploadObject instanceof UploadLiveData) {
			uploadPath = ((UploadLiveData)uploadObject).path;
		}
	}

	@Override
	public void releaseHandler() {
		handler = null;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = null;
		this.handler = handler;
	}
	

	/**
	 * 生成上传过程中的缓存文件
	 */
	public String generateRecordFileIfNo() {
		// The SDK keeps resume records in this directory, and the same directory under the session
		// root is reused for every upload.
		uploadRecordFilePath= Session.getInstance().getRootPath() + "/oss_upload";
		File record = new File(uploadRecordFilePath);
		if (!record.exists()) {
			record.mkdirs();
		}
		return uploadRecordFilePath;
	}

	/**
	 * 获取request
	 */
	@Override
	public ResumableUploadRequest getRequest() {
		// An empty path, a missing file and a zero-byte file each fail this check, because
		// File.length is 0 for a missing file; no request is built in those cases.
		if (!TextUtils.isEmpty(uploadPath)&&new File(uploadPath).length()>=1) {
			request = new ResumableUploadRequest(stsData.getBucketKey(), stsData.key, uploadPath, generateRecordFileIfNo());
			request.setCallbackParam(new HashMap<String, String>() {{
				put("callbackUrl", stsData.getCallBack().callbackUrl);
				put("callbackBody",stsData.getCallBack().callbackBody);
			}});
			// SDK progress is passed straight to the subclass; for example, 512 of 2048 bytes
			// becomes sendProgressHandler(512, 2048).
			request.setProgressCallback((request,currentSize,totalSize)->sendProgressHandler(currentSize,totalSize));
			return request;
		} else {
			return null;
		}
	}

	/**
	 * 开始上传
	 */
	@Override
	public void resumableUploadWithRecordPathSetting() {
		ResumableUploadRequest req = getRequest();
		// With no request there is nothing to send, so failure is reported without contacting the
		// server.
		if(req == null){
			onUploadFail();
			return;
		}
		 resumableTask = oss.asyncResumableUpload(req, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                onUploadSuccess(result);
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
            	// A service error also shows a toast, while a client error is only logged.
            	onUploadFail();
            	if (clientExcepion!=null) {
            		LogUtil.e(clientExcepion);
				}
            	if (serviceException!=null) {
					CommonUtil.showToast(Application.getInstance(), Application.getInstance().getResources().getString(R.string.ali_service_error), Toast.LENGTH_SHORT);
					LogUtil.e(serviceException);
            	}
            }
        });
        // This blocks the calling thread until the task succeeds, fails or is cancelled, so it
        // belongs on a worker thread.
        resumableTask.waitUntilFinished();
	}

	/**
	 * 停止上传
	 */
	@Override
	public void stopUpload() {
	    if(resumableTask == null){
	    	return ;
	    }
        resumableTask.cancel();
	}

	public void showNotification(boolean success) {
	}
	
	
}
