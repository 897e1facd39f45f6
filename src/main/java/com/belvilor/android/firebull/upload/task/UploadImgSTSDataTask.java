package com.belvilor.android.firebull.upload.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.upload.model.STData;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;

/**
 * Asks the server for the OSS credentials (STS) of one file to upload, under the object key the
 * uploader chose; the listener is told the credentials or the failure.
 */
public class UploadImgSTSDataTask extends GsonRequestWrapper<STData> {

	public interface UploadImgSTSDataListener {
		void onUploadImgSTSDataFail();

		void onUploadImgSTSDataSuccess(STSData stsData);
	}

	public Context mContext;
	public String mKey;
	public long mFileSize;
	public UploadLiveData mUploadObject;
	public UploadImgSTSDataListener mListener;

	public UploadImgSTSDataTask(Context context, String key, long fileSize, UploadLiveData uploadObject, UploadImgSTSDataListener listener) {
		this.mContext = context;
		this.mKey = key;
		this.mFileSize = fileSize;
		this.mUploadObject = uploadObject;
		this.mListener = listener;
	}

	@Override
	public String generalUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("key", mKey);
		pb.append("size", mFileSize);
		if (mUploadObject != null) {
			pb.append("type", mUploadObject.type);
		}
		return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
	}

	/**
	 * Success needs credentials with a host (a refusal carries none), since the OSS client and bucket are taken from it.
	 * The object key is the one chosen here unless the server names its own.
	 */
	@Override
	public void onSuccess(STData content) {
		if (mListener == null) {
			return;
		}
		if (content != null && content.data != null && content.data.host != null) {
			if (content.data.key == null) {
				content.data.key = mKey;
			}
			mListener.onUploadImgSTSDataSuccess(content.data);
		} else {
			mListener.onUploadImgSTSDataFail();
		}
	}

	@Override
	public void onAuthFailure(int code) {
		if (mListener != null) {
			mListener.onUploadImgSTSDataFail();
		}
	}

	@Override
	public void onError(int code, VolleyError error) {
		if (mListener != null) {
			mListener.onUploadImgSTSDataFail();
		}
	}
}
