package com.belvilor.android.firebull.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.LivePosterAvailableContent;
import com.belvilor.android.firebull.live.txy.invite_live.LivePreviewActivity;
import com.belvilor.android.firebull.live.txy.invite_live.task.BeforeLiveTask;
import com.belvilor.android.firebull.snap.DraftBoxActivity;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.LoadMediaFileActivity;
import com.belvilor.android.firebull.ui.LoadSiteVideoActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The publish entry of the home tab: a panel at the bottom that opens the video sources
 * (a local video from the media picker, or a video from a site link) and the draft box.
 */
public class SnapStartDialog extends Dialog implements View.OnClickListener {

    private final Activity mActivity;
    private TextView mLocalVideoTv;
    private TextView mSiteVideoTv;
    private TextView mDraftBoxTv;
    private TextView mCancelTv;
    private TextView mLiveTv;

    public SnapStartDialog(Activity activity) {
        super(activity, R.style.dialog_style);
        mActivity = activity;
        initView();
    }

    private int dp(int value) {
        return ScreenUtil.dip2px(getContext(), value);
    }

    private TextView addItem(LinearLayout parent, String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(this);
        parent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52)));
        return item;
    }

    private void initView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mLocalVideoTv = addItem(root, "本地视频");
        mSiteVideoTv = addItem(root, "网络视频");
        mDraftBoxTv = addItem(root, "草稿箱");
        if (PrefsUtil.getCommonBooleanPrefs("open_live", true)) {
            mLiveTv = addItem(root, "直播");
        }
        mCancelTv = addItem(root, getContext().getString(R.string.app_cancel));
        mCancelTv.setTextColor(0xFF999999);
        setContentView(root);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == mCancelTv) {
            return;
        }
        if (v == mLiveTv) {
            new BeforeLiveTask(mActivity, new BeforeLiveTask.BeforeLiveListener() {
                @Override
                public void onGetDataSuccess(LivePosterAvailableContent t) {
                    LivePreviewActivity.invoke(mActivity, t);
                }

                @Override
                public void onGetDataFail(boolean isAnchor, String msg) {
                    CommonUtil.showToast(StringUtil.isNull(msg) ? mActivity.getString(R.string.live_no_permission) : msg);
                }
            }).start(LivePosterAvailableContent.class);
            return;
        }
        if (v == mDraftBoxTv) {
            DraftBoxActivity.Companion.invoke(mActivity);
            return;
        }
        // one video is published at a time; a new one would stop the upload in flight
        if (UploadSnapHelper.INSTANCE.isUploading()) {
            CommonUtil.showToast("视频正在发布中，请稍后再试");
            DraftBoxActivity.Companion.invoke(mActivity);
            return;
        }
        if (v == mLocalVideoTv) {
            LoadMediaFileActivity.Companion.invoke(mActivity);
        } else if (v == mSiteVideoTv) {
            LoadSiteVideoActivity.Companion.invoke(mActivity);
        }
    }
}
