/*
 * Offers two video actions, delete and report. Each builds a one-off anonymous GsonRequestWrapper
 * that posts the video's wid and shows a short message with the outcome. Each anonymous request
 * captures context, coinVideo and reason as final parameters and reads them when the POST
 * parameters are built and when the callbacks run. Both log the user out on a 403 auth failure.
 * Report also shows its failure message on every auth failure, while delete shows nothing there.
 */
package com.belvilor.android.firebull.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 视频操作相关，举报，删除
 */
public class VideoTask {

    /**
     * Holds no state; each call builds its own request, so one instance can serve many calls.
     */
    public VideoTask(){}

    public void deleteVideo(final Context context, final CoinVideo coinVideo){
        // A null video returns with no request and no message.
        if (coinVideo == null){
            return;
        }
        GsonRequestWrapper taskWrapper = new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().VIDEO_DELETE;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> param = PostParams.getPostParams(generalUrl());
                // The wid is read when the parameters are built, not when deleteVideo is called.
                param.put("wid",coinVideo.wid);
                return param;
            }

            @Override
            public void onError(int error, VolleyError volleyError) {
                // Any network or server error shows the delete-failed message.
                UIUtils.INSTANCE.showShortMessage(context,R.string.video_delete_fail);
            }

            @Override
            public void onSuccess(ResultInfoContent result) {
                // A null result counts as failure.
                boolean success = result != null && result.success;
                if (success){
                    UIUtils.INSTANCE.showShortMessage(context,R.string.video_delete_success);
                }else {
                    UIUtils.INSTANCE.showShortMessage(context,R.string.video_delete_fail);
                }
            }

            @Override
            public void onAuthFailure(int error) {
                // Non-403 auth failures in delete show no message and change nothing.
                if (error == 403){
                    BullApplication.getInstance().logout("");
                }
            }
        };
        taskWrapper.start(Request.Method.POST,ResultInfoContent.class);

    }

    public void reportVideo(final Context context, final CoinVideo coinVideo, final String reason){
        GsonRequestWrapper wrapper = new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().REPORT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> param = PostParams.getPostParams(generalUrl());
                param.put("reason",reason);
                // These category and type values are the same for every report sent from here.
                param.put("category","v");
                param.put("type","firebullVideo");
                param.put("wid",coinVideo.wid);

                return param;
            }

            @Override
            public void onError(int error, VolleyError volleyError) {
                UIUtils.INSTANCE.showShortMessage(context,R.string.s_report_fail);
            }

            @Override
            public void onSuccess(ResultInfoContent result) {
                // A non-empty server msg is preferred over the local text. Example: success with
                // an empty msg shows s_report_success, and failure with msg "x" shows "x".
                boolean hasText = result != null && StringUtil.isNotNull(result.msg);
                boolean success = result != null && result.success;
                if (success) {
                    UIUtils.INSTANCE.showShortMessage(context, hasText ? result.msg : context.getString(R.string.s_report_success));
                }else {
                    UIUtils.INSTANCE.showShortMessage(context,hasText ? result.msg : context.getString(R.string.s_report_fail));

                }
            }

            @Override
            public void onAuthFailure(int error) {
                // Shown for every auth failure code; a 403 also logs the user out.
                UIUtils.INSTANCE.showShortMessage(context,R.string.s_report_fail);
                if (error == 403){
                    BullApplication.getInstance().logout("");
                }
            }
        };

        // Sent as POST, with the response parsed as ResultInfoContent.
        wrapper.start(Request.Method.POST,ResultInfoContent.class);


    }

}
