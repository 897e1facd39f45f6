/*
 * Fetches the details of one video by its wid and reports the result through GetPlayInfoListener.
 * start(wid) sets mWid, which generalUrl reads, and then starts the request, so the listener must
 * be set before the response arrives. A result with success set yields result.video. A null or
 * unsuccessful result, or a network error, yields null. Auth failures produce no callback.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.PlayInfoContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

/**
 * 视频信息。
 */
public class PlayInfoTask extends GsonRequestWrapper<PlayInfoContent> {

	public String mWid;
	public GetPlayInfoListener mPlayInfoListener;

	@Override
	public void onSuccess(PlayInfoContent result) {
		if (result != null && result.success) {
			if (mPlayInfoListener != null) {
				mPlayInfoListener.getPlayInfoResult(result.video);
			}
		} else {
			if (mPlayInfoListener != null) {
				mPlayInfoListener.getPlayInfoResult(null);
			}
		}
	}

	@Override
	public void onError(int errorNo, VolleyError error) {
		if (mPlayInfoListener != null) {
			mPlayInfoListener.getPlayInfoResult(null);
		}
	}

	@Override
	public String generalUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("wid", mWid);
		return WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
				WaquAPI.getInstance().GET_VIDEO_INFO);
	}
	
	@Override
	public void onAuthFailure(int errorNo) {

	}

	/**
	 * 开始获取视频详情
	 * @param wid
	 */
	public void start(String wid){
		this.mWid = wid;
		start(PlayInfoContent.class);
	}
	
	public void setPlayInfoListener(GetPlayInfoListener pl){
		this.mPlayInfoListener = pl;
	}
	
	public interface GetPlayInfoListener{
		public void getPlayInfoResult(CoinVideo video);
	}

}
