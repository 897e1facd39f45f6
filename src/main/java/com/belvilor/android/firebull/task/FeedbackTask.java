/*
 * Holds a single shared feedback uploader and its completion listener. PostFeedback is a multipart
 * request that sends one Feedback record with device, app, network and user details. It attaches a
 * screenshot file named after the feedback id when that file exists, and deletes the file once the
 * upload succeeds. PostFeedback is an inner class, so its success callback reads the listener set
 * on the singleton at that moment.
 */
package com.belvilor.android.firebull.task;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.Map;

public class FeedbackTask {

    /**
     * A single slot. Each call to setOnFeedBackListener replaces the previous listener.
     */
    public OnFeedBackListener mSendedListener;

    /**
     * The nested holder class is initialised on the first getInstance call, which creates the one
     * FeedbackTask lazily.
     */
    private static class FeedbackTaskHolder {
        public static FeedbackTask instance = new FeedbackTask();

        public FeedbackTaskHolder() {
        }
    }

    public static FeedbackTask getInstance() {
        return FeedbackTaskHolder.instance;
    }


    public interface OnFeedBackListener {
        void feedBackCompletion();
    }

    public void setOnFeedBackListener(OnFeedBackListener listener) {
        this.mSendedListener = listener;
    }

    private FeedbackTask() {

    }

    public void execute() {

    }

    /**
     * A non-static inner class, so it reaches mSendedListener through the enclosing singleton.
     */
    private class PostFeedback extends MultipartStringRequestWrapper {

        public Feedback feedback;

        public PostFeedback(Feedback feedback) {
            this.feedback = feedback;
        }

        @Override
        public void onSuccess(String content) {
            //上传完成后删除截图
            deletePicFile(feedback.id);
            if (mSendedListener != null) {
                mSendedListener.feedBackCompletion();
            }
        }

        @Override
        public void onError(int errorNo, VolleyError error) {

        }

        @Override
        public void onAuthFailure(int errorNo) {

        }

        /**
         * 上传反馈截图
         */
        @Override
        public Map<String, File> getFileUploads() {
            Map<String, File> fileUploads = new ArrayMap<>(1);
            // A screenshot is attached only on SDK levels above FROYO, for a non-negative id and
            // an existing file. Example: id 42 looks for feedback_42.jpg in the upload directory
            // and sends it under the key "screen".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && feedback.id >= 0) {
                File f = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + feedback.id + ".jpg");
                if (f.exists()) {
                    fileUploads.put("screen", f);
                }
            }
            return fileUploads;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("info", feedback.info);

            //反馈来源
            params.put("pageSource", StringUtil.isNull(feedback.pageSource) ? "ppm" : feedback.pageSource);

            //设置反馈类型
            int type = feedback.feedbackType;
            // Only positive types are sent. A zero or negative type omits the field.
            if (type > 0) {
                params.put("type", String.valueOf(type));
            }
            if (!StringUtil.isNull(feedback.sessId)) {
                params.put("sessId", String.valueOf(feedback.sessId));
            }
            if (!StringUtil.isNull(feedback.messageId)) {
                params.put("messageId", String.valueOf(feedback.messageId));
            }
            //联系方式
            if (!StringUtil.isNull(feedback.contact)) {
                params.put("contact", feedback.contact);
            }
            if (!StringUtil.isNull(feedback.preInfoIds)) {
                params.put("preInfoIds", feedback.preInfoIds);
            }
            //视频相关信息
            if (!StringUtil.isNull(feedback.videoWid)) {
                // The video id, title and URL are added together, and only when the video id is
                // non-empty.
                params.put("wid", feedback.videoWid);
                params.put("videoTitle", feedback.videoTitle);
                params.put("videoUrl", feedback.videoUrl);
            }
            //平台信息
            params.put("platform", Config.PLATFORM);

            //app包名
            params.put("appName", Config.PACKAGE_ID);
            //app版本信息
            params.put("version", Application.getInstance().getVersionName());
            //终端信息
            params.put("mobileInfo", android.os.Build.BRAND + "_" + android.os.Build.MODEL);
            //系统版本信息
            params.put("sysInfo", Build.VERSION.RELEASE);
            //网络状态
            params.put("net", NetworkUtil.getNetMode());
            params.put("sid", DeviceUtil.getMacAddress());
            //用户信息
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                // A uid is sent only for a user whose isSidUser is false. An IllegalUserException
                // is logged, and the request goes out without a uid.
                if (userInfo != null && !userInfo.isSidUser()) {
                    params.put("uid", userInfo.uid);
                }
            } catch (IllegalUserException exception) {
                LogUtil.e(exception);
            }
            return params;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().FEEDBACK;
        }

        /**
         * 删除对应图片
         *
         * @param feedId
         */
        private void deletePicFile(long feedId) {
            // Builds the same path as getFileUploads, so it removes exactly the file that was
            // attached.
            File f = new File(FileHelper.getUpLoadImagesDir() + "feedback_" + feedId + ".jpg");
            if (f.exists()) {
                f.delete();
            }

        }
    }


}
