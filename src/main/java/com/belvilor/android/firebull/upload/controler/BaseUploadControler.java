/*
 * Holds the queue of pending items and the current uploader, and passes handler changes and stop
 * requests on to that uploader. start hands off to the subclass's startUpload, which takes items
 * from list. getOssClient builds the OSS client for each upload, authenticated through STSGetter
 * and pointed at the STS host over HTTPS.
 */
package com.belvilor.android.firebull.upload.controler;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.belvilor.android.firebull.upload.BaseResuambleUpload;
import com.belvilor.android.firebull.upload.STSGetter;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *upload controler base
 */
public abstract class BaseUploadControler<T> extends ABCUploadControler<T> {

	public T uploadObject;
	public Handler handler;

    /**
     * This is replaced for every upload, so setHandler and releaseHandler reach only the upload
     * that is currently running.
     */
    public BaseResuambleUpload resuambleUpload;
	public List<T> list = new ArrayList<T>();

	/**
	 * 开始上传文件
	 */
	public abstract void startUpload();
	public abstract void startResuambleUpload(STSData data);

	public abstract void sendHandler(int msgText, T entry);

	/**
	 * 设置handler
	 */
	@Override
	public void setHandler(Handler handler) {
		this.handler = null;
		this.handler = handler;
		
		if (resuambleUpload != null) {
			resuambleUpload.setHandler(handler);
		}
	}

	/**
	 * 释放句柄
	 */
	@Override
	public void releaseHandler() {
		this.handler = null;
		if (resuambleUpload != null) {
			resuambleUpload.releaseHandler();
		}
	}

	@Override
	public void setList(List<T> uploadList) {
		// New items are appended, so items already queued stay ahead of them.
		this.list.addAll(uploadList);
	}

	/**
	 * 添加文件 
	 */
	public void addContent(T entry) {
		// Null entries are skipped here, though setList adds whatever it is given.
		if (entry != null) {
			list.add(entry);
		}
	}

	/**
	 * 清空文件 
	 */
	public void clear() {
		if (!CommonUtil.isEmpty(list)) {
			list.clear();
		}
	}

	/**
	 * 停止上传
	 */
	@Override
	public void stop() {
	    if (resuambleUpload != null) {
		    resuambleUpload.stopUpload();
        }
	}

	/**
	 * 开始上传
	 */
	@Override
	public void start() {
        startUpload();
	}

	/**
	 * 获取ossclient
	 */
    public OSS getOssClient(Context context,STSData stsData){
        OSSCredentialProvider credetialProvider = new STSGetter(stsData);
        ClientConfiguration conf = new ClientConfiguration();
        // 10*1000 ms is 10 seconds, and with one retry a failing request is tried at most twice.
        conf.setConnectionTimeout(10*1000); // 连接超时
        conf.setMaxErrorRetry(1); // 失败后最大重试次数
        conf.setSocketTimeout(10*1000); // socket超时
        OSS oss = new OSSClient(context,"https://"+stsData.getHost(), credetialProvider, conf);
        return oss;
    }
}
