/*
 * Drives live uploads one item at a time through one shared instance. startUpload takes the head
 * of list and requests STS data for a timestamped key. The success callback then runs the
 * resumable upload on a pool thread. After each success, ResuambleUploadLive calls start again,
 * and when the list is empty UploadHelper is stopped.
 */
package com.belvilor.android.firebull.upload.controler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.upload.ResuambleUploadLive;
import com.belvilor.android.firebull.upload.model.STData;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.firebull.upload.service.UploadLiveService;
import com.belvilor.android.firebull.upload.task.UploadImgSTSDataTask;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

/**
 * upload live controler
 */
public class UploadLiveControler extends BaseUploadControler<UploadLiveData> implements UploadImgSTSDataTask.UploadImgSTSDataListener {

	public static UploadLiveControler instance;

	/**
	 * The instance is created lazily on the first call, and every caller shares its queue and
	 * handler.
	 */
	public static UploadLiveControler getInstance() {
		if (instance == null) {
			instance = new UploadLiveControler();
		}
		return instance;
	}

	/**
	 * 开始上传
	 */
	@Override
	public void startUpload() {
		if (CommonUtil.isEmpty(list)) {
			UploadHelper.getInstance().stop();
			return;
		}
		// The item leaves the list before its upload begins, so a failed item is not retried from
		// the queue.
		uploadObject = list.remove(0);
		if (TextUtils.isEmpty(uploadObject.path)) {
			// An item without a path fails at once and also stops UploadHelper.
			sendHandler(134, uploadObject);
			UploadHelper.getInstance().stop();
			return;
		}
		// For example, time 1234 gives "1234.mp4" for UPLOAD_SNAP and "1234.jpg" for any other
		// type.
		String key = System.currentTimeMillis()+ (uploadObject.type == UploadLiveData.UPLOAD_SNAP ? ".mp4" : ".jpg");
		//声明文件大小
        long fileSize = FileHelper.getDirSize(new File(uploadObject.path));
		new UploadImgSTSDataTask(BullApplication.getInstance(),key, fileSize, uploadObject, this).start(STData.class);
	}

	@Override
	public void startResuambleUpload(STSData stsData) {
		// Nothing is uploaded, and no message is sent, unless UploadLiveService is running.
		if (Application.isRuningService(BullApplication.getInstance(), UploadLiveService.class.getName())) {
			LogUtil.d("------upload start-----"+uploadObject.pos);
			// The upload runs on a pool thread because resumableUploadWithRecordPathSetting blocks
			// until the upload ends.
			PoolManager.executeTask(()->{
				resuambleUpload = new ResuambleUploadLive(getOssClient(BullApplication.getInstance(),stsData),stsData);
				resuambleUpload.setUploadObject(uploadObject);
				resuambleUpload.setHandler(handler);
				resuambleUpload.resumableUploadWithRecordPathSetting();
			});
		}
	}

	/**
	 * 发送上传状态消息
	 */
	@Override
	public void sendHandler(int msgText, UploadLiveData entry) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = msgText;
			Bundle bd=new Bundle(1);
			bd.putSerializable("upload_live_path", uploadObject);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取key 失败
	 */
	@Override
	public void onUploadImgSTSDataFail() {
		sendHandler(134, uploadObject);
	}

	/**
	 * 获取key 成功
	 */
	@Override
	public void onUploadImgSTSDataSuccess(STSData stsData) {
		startResuambleUpload(stsData);
	}

}
