/*
 * Fetches the video-list ad configuration with a GET request that adds no parameters of its own,
 * and hands result.videoRewardInfo to AppAdUtil. The listener registered through onSuccessListener
 * is told only after that hand-off, and only for a non-null result. A 403 logs the user out, and
 * other failures are ignored.
 */
package com.belvilor.android.firebull.task;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.VideoListAdContent;
import com.belvilor.android.firebull.utils.AppAdUtil;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

/**
 * Explaination of the class:视频列表广告配置
 */

public class VideoListAdTask extends GsonRequestWrapper<VideoListAdContent> {

    public interface onSuccessListener{
        void onRequestSuccess();
    }

    /**
     * Registered through the method of the same name; it must be set before the response arrives,
     * or it is not notified.
     */
    public onSuccessListener mListener;

    @Override
    public String generalUrl() {
        // The builder is left empty, so the URL holds only what parseGetUrl itself adds.
        ParamBuilder pb = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().VIDEO_LIST_AD_INFO);
    }

    @Override
    public void onSuccess(VideoListAdContent result) {
       if (result != null){
           AppAdUtil.getInstance().setVideoListAD(result.videoRewardInfo);
           if (mListener != null){
               mListener.onRequestSuccess();
           }
       }
    }

    @Override
    public void onAuthFailure(int error) {
        if (error == 403){
            BullApplication.getInstance().logout("");
        }
    }

    @Override
    public void onError(int error, VolleyError volleyError) {

    }

    /**
     * This method shares its name with the listener interface; it only stores the listener.
     */
    public void onSuccessListener(onSuccessListener listener) {
        this.mListener = listener;
    }

    public void start() {
        start(VideoListAdContent.class);
    }

}
