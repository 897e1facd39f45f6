/*
 * Shows five notification switches and keeps them in step with the server. On creation
 * LoadSettingsTask fetches the stored values and sets each switch without firing its listener, or
 * shows an error tip on failure. Each user toggle goes through onChanged and doSubmit to a
 * SetNotifyTask, which posts one key with "true" or "false". If that post fails, the switch is put
 * back to its previous value, again without a callback, so the revert is never resubmitted. The
 * shared mDialog acts as a gate so only one sync request is in flight at a time.
 */
package com.belvilor.android.firebull.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.content.SettingsNotifyContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.widget.SlipButton;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class SettingNotifyActivity extends BaseTitleBarActivity implements SlipButton.OnChangedListener, View.OnClickListener {

    //消息提醒
    public static String TYPE_VOTE = "vote";//用户被赞
    /**
     * These strings serve both as POST parameter names in SetNotifyTask and as the keys
     * dismissDialog matches to find a switch; they are static but not final.
     */
    public static String TYPE_GIFT = "gift";//用户被打赏
    public static String TYPE_ATTEND = "follow";//用户被关注
    public static String TYPE_COMMENT = "comment";//用户被评论
    public static String TYPE_PUBLISH = "subscribe";//被关注用户发布内容

    /**
     * Made visible with a message when loading settings fails and hidden again after a successful
     * load.
     */
    public RelativeLayout mErrorTipLayout;
    //用户被赞提醒开关
    public SlipButton mVoteSlipBtn;
    //用户被打赏提醒开关
    public SlipButton mGiftSlipBtn;
    //用户被关注提醒开关
    public SlipButton mAttendSlipBtn;
    //用户被评论提醒开关
    public SlipButton mCommentSlipBtn;
    //被关注用户发布内容提醒开关
    public SlipButton mPublishSlipBtn;

    /**
     * Created lazily by the first doSubmit and reused afterwards. Its showing state decides
     * whether a new toggle may be sent, and SetNotifyTask dismisses it.
     */
    public ProgressDialog mDialog;

    @Override
    public void onCreate(@NotNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_set_notify);

        initTitleBar(1).setTitle(R.string.set_notify_title);
        initView();
        //从服务器获取开关值
        LoadSettingsTask task = new LoadSettingsTask(SettingNotifyActivity.this);
        // Loading starts as soon as the views exist, because LoadSettingsTask writes straight into
        // the switch fields set by initView.
        task.start();
    }

    @Override
    public String getRefer() {
        return "page_set_notify";
    }

    private void initView() {
        mErrorTipLayout = (RelativeLayout) findViewById(R.id.rlayout_error_tip);
        mVoteSlipBtn = (SlipButton) findViewById(R.id.slip_vote);
        mGiftSlipBtn = (SlipButton) findViewById(R.id.slip_gift);
        mAttendSlipBtn = (SlipButton) findViewById(R.id.slip_attend);
        mCommentSlipBtn = (SlipButton) findViewById(R.id.slip_comment);
        mPublishSlipBtn = (SlipButton) findViewById(R.id.slip_publish);

        mErrorTipLayout.setOnClickListener(this);
        mVoteSlipBtn.setOnChangedListener(this);
        mGiftSlipBtn.setOnChangedListener(this);
        mAttendSlipBtn.setOnChangedListener(this);
        mCommentSlipBtn.setOnChangedListener(this);
        mPublishSlipBtn.setOnChangedListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onChanged(View view, boolean check) {
        // Maps the switch that fired to its server key; a view that matches none of the five is
        // ignored.
        if (view == mVoteSlipBtn) {
            doSubmit(check, TYPE_VOTE);
        } else if (view == mGiftSlipBtn) {
            doSubmit(check, TYPE_GIFT);
        } else if (view == mAttendSlipBtn) {
            doSubmit(check, TYPE_ATTEND);
        } else if (view == mCommentSlipBtn) {
            doSubmit(check, TYPE_COMMENT);
        } else if (view == mPublishSlipBtn) {
            doSubmit(check, TYPE_PUBLISH);
        }
    }

    /**
     * 开关改变提交服务器
     */
    private void doSubmit(boolean checked, String type) {
        // The first call creates the dialog, and later calls re-show it. While it is showing, the
        // toggle returns here and no request is sent for it.
        if (mDialog == null) {
            mDialog = MProgressDialog.dialog(SettingNotifyActivity.this, "同步中...");
        } else if (mDialog.isShowing()) {
            return;
        } else {
            mDialog.show();
        }
        SetNotifyTask task = new SetNotifyTask(checked, type, SettingNotifyActivity.this);
        task.post();
    }

    /**
     * Reads the stored switch values once; a failure leaves the switches in their layout defaults.
     */
    private static class LoadSettingsTask extends GsonRequestWrapper<SettingsNotifyContent> {

        public WeakReference<SettingNotifyActivity> mWeak;

        private LoadSettingsTask(SettingNotifyActivity activity) {
            mWeak = new WeakReference<>(activity);
        }

        public void start() {
            super.start(SettingsNotifyContent.class);
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            // The ParamBuilder is empty, so the URL carries only what parseGetUrl adds itself.
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GET_SETTING_NOTIFY);
        }

        @Override
        public void onSuccess(SettingsNotifyContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                if (result != null && result.success) {//获取数据成功
                    activity.mErrorTipLayout.setVisibility(View.GONE);

                    // setCheckedNoCallback keeps onChanged from firing, so loading the values does
                    // not post them back to the server.
                    activity.mVoteSlipBtn.setCheckedNoCallback(result.vote);
                    activity.mGiftSlipBtn.setCheckedNoCallback(result.gift);
                    activity.mAttendSlipBtn.setCheckedNoCallback(result.follow);
                    activity.mCommentSlipBtn.setCheckedNoCallback(result.comment);
                    activity.mPublishSlipBtn.setCheckedNoCallback(result.subscribe);
                } else {//获取数据失败
                    // The fallback tip comes from s_video_diamond_error, and a non-empty server
                    // msg replaces it.
                    String tip = activity.getString(R.string.s_video_diamond_error);
                    if (result != null && StringUtil.isNotNull(result.msg)) {
                        tip = result.msg;
                    }
                    activity.mErrorTipLayout.setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.tv_error_tip)).setText(tip);
                }
            }
        }

        @Override
        public void onError(int i, VolleyError error) {
            // A network error and an auth failure both show the same fixed tip, with no server
            // message.
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                activity.mErrorTipLayout.setVisibility(View.VISIBLE);
                String tip = activity.getString(R.string.s_video_diamond_error);
                ((TextView) activity.findViewById(R.id.tv_error_tip)).setText(tip);
            }
        }

        @Override
        public void onAuthFailure(int i) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                activity.mErrorTipLayout.setVisibility(View.VISIBLE);
                String tip = activity.getString(R.string.s_video_diamond_error);
                ((TextView) activity.findViewById(R.id.tv_error_tip)).setText(tip);
            }
        }
    }

    private static class SetNotifyTask extends GsonRequestWrapper<ResultInfoContent> {

        public boolean mCheckState;
        public String mType;
        public WeakReference<SettingNotifyActivity> mWeak;

        private SetNotifyTask(boolean checked, String type, SettingNotifyActivity activity) {
            mCheckState = checked;
            mType = type;
            mWeak = new WeakReference<>(activity);
        }

        public void post() {
            // A null or empty key sends nothing; every caller in onChanged passes one of the
            // non-empty constants.
            if (StringUtil.isNull(mType)) {
                return;
            }
            start(1, ResultInfoContent.class);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().SYNC_SETTING_NOTIFY;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            // Posts a single key. For example, turning the gift switch on sends gift=true.
            params.put(mType, String.valueOf(mCheckState));
            return params;
        }

        @Override
        public int getTimeOutMs() {
            // Requests time out after 5000 ms, and the timeout is handled by onError, which
            // reverts the switch.
            return 5000;
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                // Success only dismisses the dialog. Failure also reverts the switch and shows the
                // server msg, or set_notify_fail when msg is empty.
                if (result != null && result.success) {//提交成功
                    dismissDialog(true, mType, activity);
                } else {
                    dismissDialog(false, mType, activity);
                    String tip = activity.getString(R.string.set_notify_fail);
                    if (result != null && StringUtil.isNotNull(result.msg)) {
                        tip = result.msg;
                    }
                    UIUtils.INSTANCE.showShortMessage(activity, tip);
                }
            }
        }

        @Override
        public void onError(int i, VolleyError error) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                dismissDialog(false, mType, activity);
                UIUtils.INSTANCE.showShortMessage(activity, R.string.set_notify_fail);
            }
        }

        @Override
        public void onAuthFailure(int i) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SettingNotifyActivity activity = mWeak.get();
                // Auth failure reverts the switch but shows no message.
                dismissDialog(false, mType, activity);
            }
        }

        /**
         * Relies on mDialog being non-null, which holds because doSubmit assigns it before
         * creating any task. On failure the matching switch is set to the opposite of mCheckState:
         * if gift was turned on and the post failed, gift goes back off without a callback.
         */
        private void dismissDialog(boolean success, String type, SettingNotifyActivity activity) {
            activity.mDialog.dismiss();
            if (!success && type != null) {
                if (TYPE_VOTE.equals(type)) {
                    activity.mVoteSlipBtn.setCheckedNoCallback(!mCheckState);
                } else if (TYPE_GIFT.equals(type)) {
                    activity.mGiftSlipBtn.setCheckedNoCallback(!mCheckState);
                } else if (TYPE_ATTEND.equals(type)) {
                    activity.mAttendSlipBtn.setCheckedNoCallback(!mCheckState);
                } else if (TYPE_COMMENT.equals(type)) {
                    activity.mCommentSlipBtn.setCheckedNoCallback(!mCheckState);
                } else if (TYPE_PUBLISH.equals(type)) {
                    activity.mPublishSlipBtn.setCheckedNoCallback(!mCheckState);
                }
            }
        }
    }
}
