/*
 * Posts a comment or a reply for a video and handles a server-side verification step. Building the
 * URL registers the task with EventHandler. On success the task unregisters, tells its listener,
 * and broadcasts event 1002 carrying the video id. When the server sets tk_check, the task opens
 * VerifyPopupActivity and stays registered. A later event 1008 for the same video supplies a
 * ticket, and post runs again with it. Every failure goes through showFailMsg, which unregisters
 * and shows a toast.
 */
package com.belvilor.android.firebull.task;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.VerifyPopupActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 评论任务
 */
public class CommentTask extends GsonRequestWrapper<ResultInfoContent> implements EventHandler.OnEventChangeListener {

    public String mWid;
    /**
     * When non-empty it is sent as parentId, and success and failure messages then use the reply
     * wording.
     */
    public String mReplyCid;
    public String mCommentContent;
    /**
     * Stays null until onEventChange receives a ticket. After that, every resend includes it.
     */
    public String mTicket;
    public CommentListener mListener;

    public interface CommentListener {
        void onCommentResult(boolean success);
    }


    public CommentTask(String commentContent, String replyCid, String wid) {
        this.mCommentContent = commentContent;
        this.mReplyCid = replyCid;
        this.mWid = wid;
    }


    public void setCommentListener(CommentListener listener) {
        mListener = listener;
    }

    /**
     * Called by callers for the first send and by onEventChange for the resend after verification.
     */
    public void post() {
        start(1, ResultInfoContent.class);
    }

    @Override
    public ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().COMMENT_SEND);
        params.put("wid", mWid);
        params.put("content", mCommentContent);
        // The ticket is added only when verification has produced one, so a first attempt carries
        // no ticket field.
        if (!TextUtils.isEmpty(mTicket)) {
            params.put("ticket", mTicket);
        }

        if (StringUtil.isNotNull(mReplyCid)) {
            params.put("parentId", mReplyCid);
        }
        return params;
    }

    @Override
    public String generalUrl() {
        // Registering here, on each request, lets the task receive the verification event.
        // Registering again on a resend is expected, and success or showFailMsg undoes it.
        EventHandler.INSTANCE.regist(this);
        return WaquAPI.getInstance().COMMENT_SEND;

    }

    @Override
    public void onSuccess(ResultInfoContent content) {

        if (content != null && content.success) {
            EventHandler.INSTANCE.unRegist(this);
            if (mListener != null) {
                mListener.onCommentResult(true);
            }
            EventHandler.Event event = new EventHandler.Event();
            event.setObj(mWid);
            event.setWhat(1002);
            // Event 1002 carries the video id, so other listeners can tell which video gained a
            // comment.
            EventHandler.INSTANCE.postEvent(event);

            if (StringUtil.isNotNull(mReplyCid)) {
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.comment_send_reply_success);
            } else {
                UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.comment_send_success);
            }
        } else {
            Activity activity = BullApplication.getInstance().getTopActivity();
            // Verification is attempted only when the content says tk_check and a live top
            // activity exists. Example: success false, tk_check true, top activity running: the
            // popup opens, the listener gets false, and no toast is shown.
            if (content == null || !content.tk_check || activity == null || activity.isFinishing()) {
                showFailMsg(content);
            } else {
                // 需要验证时打开验证页，验证通过后通过事件带回ticket重新发送
                Intent intent = new Intent(activity, VerifyPopupActivity.class);
                // VerifyKey carries the video id so the resulting event can be matched back to
                // this task by its extra field.
                intent.putExtra("VerifyKey", mWid);
                intent.putExtra("Verify", 1008);
                activity.startActivity(intent);
                if (mListener != null) {
                    mListener.onCommentResult(false);
                }
            }
        }
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        // The event must have what 1008, a non-null object and an extra equal to mWid. Its object
        // is taken as the ticket string.
        if (event.getWhat() == 1008 && event.getObj() != null && mWid.equals(event.getExtra())) {
            mTicket = (String) event.getObj();
            post();
        }
    }

    @Override
    public void onAuthFailure(int errorNo) {
        showFailMsg(null);
    }

    @Override
    public void onError(int errorNo, VolleyError error) {
        showFailMsg(null);
    }

    /**
     * 发送失败
     */
    private void showFailMsg(ResultInfoContent authContent) {
        // Unregistering here ends any pending verification wait, so a later ticket event no longer
        // resends.
        EventHandler.INSTANCE.unRegist(this);
        if (mListener != null) {
            mListener.onCommentResult(false);
        }
        String errorMsg = null;
        // The server's message wins when it is non-empty. Otherwise the text depends on whether
        // this was a reply.
        if (authContent != null && authContent.msg != null) {
            errorMsg = authContent.msg;
        }
        if (TextUtils.isEmpty(errorMsg)) {
            if (StringUtil.isNotNull(mReplyCid)) {
                errorMsg = BullApplication.getInstance().getString(R.string.comment_send_reply_fail);
            } else {
                errorMsg = BullApplication.getInstance().getString(R.string.comment_send_fail);
            }
        }
        UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), errorMsg);
    }

    @Override
    public int getTimeOutMs() {
        // Allows this request 10000 ms before it times out.
        return 10000;
    }
}
