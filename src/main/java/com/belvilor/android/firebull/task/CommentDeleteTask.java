/*
 * Sends a delete request for one video comment while a progress dialog is shown, then reports the
 * outcome. Each of the three callbacks first dismisses the dialog if the activity is still alive.
 * Success goes to the caller's listener, and failures become a toast. An auth failure with code
 * 403 also logs the user out of the application.
 */
package com.belvilor.android.firebull.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.model.VideoComment;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 删除评论
 */
public class CommentDeleteTask {

    /**
     * Called only when the server reports success. It receives the same comment object that was
     * passed to deleteTask.
     */
    public interface OnCommentDeleteListener {
        void onCommentDeleteSuccess(VideoComment comment);
    }

    /**
     * 删除评论
     */
    public void deleteTask(final Activity activity, final VideoComment comment, final OnCommentDeleteListener listener) {
        // A null comment returns before any dialog is shown or any request is sent, so the
        // listener is never called.
        if (comment == null) {
            return;
        }
        // The dialog stays open until one of the callbacks below runs. It is dismissed there only
        // while the activity is not finishing.
        final ProgressDialog dialog = MProgressDialog.dialog(activity, R.string.comment_delete_tip);
        new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().COMMENT_DELETE;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Starts from the common POST parameters for the delete URL, then adds the comment
                // id under the key "cid".
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().COMMENT_DELETE);
                params.put("cid", comment.id);
                return params;
            }

            @Override
            public void onError(int errorNo, VolleyError error) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(activity, R.string.video_delete_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onAuthFailure(int errorNo) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(activity, R.string.video_delete_fail, Toast.LENGTH_SHORT);
                // Besides the failure toast, a 403 code triggers an application logout with an
                // empty argument.
                if (errorNo == 403) {
                    BullApplication.getInstance().logout("");
                }
            }

            @Override
            public void onSuccess(ResultInfoContent content) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                // A response counts as success only when it is non-null and its success flag is
                // set. Every other response takes the error branch without notifying the listener.
                if (content != null && content.success) {
                    if (null != listener) {
                        listener.onCommentDeleteSuccess(comment);
                    }
                } else {
                    String errorStr = null;
                    // The server's message is shown if it is non-empty. Otherwise the toast falls
                    // back to the same delete-failure string used by the error callbacks.
                    if (content != null && !StringUtil.isNull(content.msg)) {
                        errorStr = content.msg;
                    } else {
                        errorStr = activity.getString(R.string.video_delete_fail);
                    }
                    CommonUtil.showToast(activity, errorStr, Toast.LENGTH_SHORT);
                }
            }
        }.start(1, ResultInfoContent.class);
    }
}
