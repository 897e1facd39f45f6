/*
 * Shows a full-width panel pinned to the bottom of the screen, and all five of its text items
 * share one click handler. Every tap closes the panel first. Cancel stops there. Live asks the
 * server through BeforeLiveTask, then opens the live preview on success or shows a message on
 * failure. The draft box opens at once. The two video sources are refused while an upload is in
 * progress, and the user is sent to the draft box instead. The live item is hidden when the
 * "open_live" preference is false, and it is shown by default.
 */
package com.belvilor.android.firebull.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The publish entry of the home tab: a panel at the bottom that opens the video sources
 * (a local video from the media picker, or a video from a site link) and the draft box.
 */
public class SnapStartDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for starting screens and tasks; show() checks it before the panel is displayed.
     */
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

    /**
     * Looks the view up in the content layout, so it must run after setContentView or it finds
     * nothing; each item it returns reports its clicks to onClick.
     */
    private TextView item(int id) {
        TextView item = findViewById(id);
        item.setOnClickListener(this);
        return item;
    }

    private void initView() {
        setContentView(R.layout.dialog_snap_start);
        mLocalVideoTv = item(R.id.tv_snap_local_video);
        mSiteVideoTv = item(R.id.tv_snap_site_video);
        mDraftBoxTv = item(R.id.tv_snap_draft_box);
        mLiveTv = item(R.id.tv_snap_live);
        // GONE rather than INVISIBLE, so the item takes no space in the panel and cannot be
        // tapped.
        if (!PrefsUtil.getCommonBooleanPrefs("open_live", true)) {
            mLiveTv.setVisibility(View.GONE);
        }
        mCancelTv = item(R.id.tv_snap_cancel);
        setCanceledOnTouchOutside(true);

        // Set after setContentView; bottom gravity with a match-parent width and wrap-content
        // height turns the panel into a strip along the bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        // Showing a dialog for an activity that is finishing can fail with a window token error,
        // so the call is dropped in that case.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissed before any branch, so the panel is gone whichever item was tapped, even when
        // the upload check below refuses the tap.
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
                    // A null or empty message falls back to the generic no-permission text.
                    CommonUtil.showToast(StringUtil.isNull(msg) ? mActivity.getString(R.string.live_no_permission) : msg);
                }
            }).start(LivePosterAvailableContent.class);
            return;
        }
        // Checked before the upload guard, so the draft box still opens while a video is
        // uploading.
        if (v == mDraftBoxTv) {
            DraftBoxActivity.Companion.invoke(mActivity);
            return;
        }
        // one video is published at a time; a new one would stop the upload in flight
        if (UploadSnapHelper.INSTANCE.isUploading()) {
            CommonUtil.showToast(getContext().getString(R.string.snap_publishing_wait));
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
