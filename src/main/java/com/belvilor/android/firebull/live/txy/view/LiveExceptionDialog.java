/*
 * Full-screen dialog shown when a live stream is interrupted: it shows the streamer's picture and
 * fixed title text and asks the server for recommended live streams. showDialog stores the uid and
 * stream id, starts a RecommendLiveTask with this dialog as its callback, then shows the dialog
 * and logs a page start. The task's success and failure callbacks switch the body between the
 * recommendation list and an empty-state image. The two buttons forward clicks to the
 * LiveDialogListener passed to showDialog.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.LiveContent;
import com.belvilor.android.firebull.live.txy.task.RecommendLiveTask;
import com.belvilor.android.firebull.live.txy.widget.RecommendLiveView;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 直播关播时弹出的dialog
 */
public class LiveExceptionDialog extends Dialog implements View.OnClickListener,
        RecommendLiveTask.GetRecommendLivesListener {

    /**
     * Cast to Activity in showDialog, so it must be an Activity.
     */
    public Context mContext;
    public ImageView mUserPicIv;
    public TextView mTitle;
    public LiveDialogListener mListener;
    public ImageView mCloseIv;
    public TextView mWaitAnchor;
    /**
     * uid and lsid are set by showDialog and read by updateData when it builds the recommendation
     * request.
     */
    public String uid;
    public String lsid;
    public TextView mDescription;
    public ImageView mEmptyRecommLive;
    public LiveContent mLiveContent;
    public Live mLive;
    public RecommendLiveView mRecommendLiveView;

    public interface LiveDialogListener {
        public void posListener();

        public void cancleListener();
    }

    public LiveExceptionDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public LiveExceptionDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from the constructors, so all views exist before showDialog is called.
     */
    private void init() {
        setContentView(R.layout.av_live_close_view);

        Window window = getWindow();
        // Clearing the decor padding and setting MATCH_PARENT for both sides makes the dialog fill
        // the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        mWaitAnchor = (TextView)findViewById(R.id.live_attention_anchor);
        mRecommendLiveView = (RecommendLiveView)findViewById(R.id.recommond_view);
        mTitle = (TextView)findViewById(R.id.title);
        mDescription = (TextView)findViewById(R.id.live_close_description);
        mEmptyRecommLive = (ImageView)findViewById(R.id.empty_recomm_live);
        mUserPicIv = (ImageView)findViewById(R.id.live_portrait);
        mCloseIv = (ImageView)findViewById(R.id.iv_close);
        // The recommendation view is tagged with the same refer string that showDialog logs.
        mRecommendLiveView.setRefer(getRefer(), mContext);

        mWaitAnchor.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
    }

    /**
     * Shared by an empty result and a failed request: it hides the list and shows the current
     * stream's thumbnail in its place.
     */
    private void showNoLivesView() {
        mDescription.setText("没有主播撩啦，去看看视频吧");
        mRecommendLiveView.setVisibility(View.GONE);
        mEmptyRecommLive.setVisibility(View.VISIBLE);
        // mLive is null only if showDialog has not run yet.
        if (mLive != null) {
            ImageLoaderUtil.loadImage(mLive.thumbnailUrl, mEmptyRecommLive);
        }
    }

    public void showDialog(String uid, Live live, String okStr, LiveDialogListener listener) {
        this.uid = uid;
        // live must not be null; its lsid is read right away.
        this.lsid = live.lsid;
        this.mLive = live;
        if (StringUtil.isNotNull(okStr)) {
            mWaitAnchor.setText(okStr);
        } else {
            mWaitAnchor.setVisibility(View.GONE);
        }

        ImageLoaderUtil.loadImage(live.imageUrl, mUserPicIv);
        mTitle.setText("主播中断");
        mDescription.setText("主播开小差啦，换个宝宝撩撩吧～");

        mWaitAnchor.setText("等等主播");
        // The request starts before the listener is stored and before the dialog is shown, so
        // results may arrive either before or after show().
        updateData();

        this.mListener = listener;
        // Shows the dialog only if the activity is not finishing and the dialog is not already
        // visible, so a repeated call does not log a second page start.
        if (mContext != null && !((Activity)mContext).isFinishing() && !isShowing()) {
            show();
            // Falls back to the current time as the sequence when the context is not a
            // BaseActivity.
            long refer = System.currentTimeMillis();
            if (mContext instanceof BaseActivity) {
                refer = ((BaseActivity)mContext).getReferSeq();
            }
            Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + refer);
        }
    }

    @Override
    public void onClick(View v) {
        // mListener must be set by showDialog before any click, or this dereferences null.
        if (v == mWaitAnchor) {
            mListener.posListener();
        } else if (v == mCloseIv) {
            mListener.cancleListener();
        }
    }

    public void updateData() {
        new RecommendLiveTask(mContext, uid, lsid, this).start(LiveContent.class);
    }

    @Override
    public void onGetRecommendLivesSuccess(LiveContent lc) {
        // A null result and an empty lives list are handled the same way.
        if (lc == null || CommonUtil.isEmpty(lc.lives)) {
            showNoLivesView();
        } else {
            // The last non-empty result is kept in mLiveContent.
            mLiveContent = lc;
            mRecommendLiveView.setVisibility(View.VISIBLE);
            mRecommendLiveView.setData(lc);
            mEmptyRecommLive.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetRecommendLivesFail() {
        showNoLivesView();
    }

    public String getRefer() {
        return "plive_wait";
    }

}
