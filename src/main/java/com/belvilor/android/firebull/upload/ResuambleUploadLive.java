/*
 * Uploads one UploadLiveData item and reports to the Handler with Messages that carry the item
 * under "upload_live_path". On success, fields parsed from the server callback body are copied
 * into the item. Message 135 is then sent either way, and the controller's next queued item is
 * started, so the queue advances once per completed upload.
 */
package com.belvilor.android.firebull.upload;

import android.os.Bundle;
import android.os.Message;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 断点上传直播
 */
public class ResuambleUploadLive extends BaseResuambleUpload<UploadLiveData> {

	public ResuambleUploadLive(OSS oss,STSData stsData) {
		this.oss = oss;
		this.stsData = stsData;
	}

	@Override
	public void onUploadSuccess(ResumableUploadResult result) {
		// The body is the JSON returned through the callback URL; if parsing yields null, the item
		// is treated as failed.
		CallbackServerReturn csr =  JsonUtil.fromJson(	result.getServerCallbackReturnBody(),CallbackServerReturn.class);
		if (csr != null && csr.success) {
			// The item is accepted only if the server set success and returned at least one of
			// path, msg or wid; for example, {"success":true} alone still marks it failed.
			if (StringUtil.isNotNull(csr.path) || StringUtil.isNotNull(csr.msg) || StringUtil.isNotNull(csr.wid)) {
				uploadObject.msg = csr.msg;
				// An absent url is stored as an empty string, never as null.
				uploadObject.url = csr.url == null ? "" : csr.url;
				uploadObject.path = csr.path;
				uploadObject.bigUrl = csr.bigUrl;
				uploadObject.smallUrl = csr.smallUrl;
				uploadObject.success = true;
				uploadObject.wid = csr.wid;
			} else {
				uploadObject.success = false;
			}
		} else {
			uploadObject.success = false;
		}
		sendHandler(135);
        UploadLiveControler.getInstance().start();
	}

	@Override
	public void onUploadFail() {
		// Unlike onUploadSuccess, a failure does not start the next queued item.
		uploadObject.success = false;
		sendHandler(134);
	}

	@Override
	public void sendHandler(int msgText) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = msgText;
			Bundle bd=new Bundle(1);
			bd.putSerializable("upload_live_path", uploadObject);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void sendProgressHandler(long currentSize, long totalSize) {
		if (handler == null) {
			return;
		}
	    Message msg = new Message();
	    msg.what = 133;
	    Bundle msgData = new Bundle(3);
	    msgData.putLong("current_size", currentSize);
	    msgData.putLong("total_size", totalSize);
	    msgData.putSerializable("upload_live_path", uploadObject);
	    msg.setData(msgData);
	    handler.sendMessage(msg);
	}

	/**
	 * Gson fills these fields by matching their names to the keys in the callback JSON.
	 */
	private class CallbackServerReturn {
		@Expose
		public boolean success;
		@Expose
		public String path;
		@Expose
		public String url;
		@Expose
		public String msg;
		@Expose
		public String wid;
		@Expose
		public String bigUrl;
		@Expose
		public String smallUrl;
	}
}
