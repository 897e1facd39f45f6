/*
 * Exit confirmation panel, built as a view rather than a Dialog, with a title, a message, a
 * confirm button and a cancel button. Each constructor inflates the same layout into this view and
 * looks up its children. Callers set the title and message first, then call setCancelListener and
 * setData. setData is the step that applies the stored title and message to the screen.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveExitView extends AbsBaseLiveView {

    public TextView mTitleTv;
    public TextView mMsgTv;
    public TextView mPositiveTv;
    public TextView mCancelTv;
    /**
     * Held until setData copies them into mTitleTv and mMsgTv; changing them later has no effect
     * until setData runs again.
     */
    public String mTitle;
    public String mMessage;
    public LinearLayout mCancleAera;
    public LinearLayout mLiveExitLayout;
    public View mRootView;

    public LiveExitView(Context cxt) {
        super(cxt);
        mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    public LiveExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    public LiveExitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.exit_live_dialog, this);
        init(mRootView);
    }

    private void init(View root) {
        mTitleTv = (TextView)root.findViewById(R.id.tv_title);
        mMsgTv = (TextView)root.findViewById(R.id.tv_msg);
        mPositiveTv = (TextView)root.findViewById(R.id.btn_sure);
        mCancelTv = (TextView)root.findViewById(R.id.btn_cancel);
        mLiveExitLayout = (LinearLayout)root.findViewById(R.id.live_exit_layout);
        mCancleAera = (LinearLayout)root.findViewById(R.id.live_exit_container);
        // Passing null still makes the panel clickable, so taps on the panel are consumed there
        // and do not reach the views behind it.
        mLiveExitLayout.setOnClickListener(null);
    }

    /**
     * The label changes only for a non-null text, and a null listener leaves the button's
     * visibility and click handling as they were. The same listener is put on both the button and
     * the surrounding container, so tapping either one cancels.
     */
    public void setCancelListener(String btText, OnClickListener listener) {
        if (StringUtil.isNotNull(btText)) {
            mCancelTv.setText(btText);
        }
        if (listener != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(listener);
            mCancleAera.setOnClickListener(listener);
        }
    }

    /**
     * The confirm button follows the same rules as the cancel button. The title and message are
     * read from the fields here, so setTitle and setMessage must be called before this.
     */
    public void setData(String positive, OnClickListener listener) {
        if (StringUtil.isNotNull(positive)) {
            mPositiveTv.setText(positive);
        }
        if (listener != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(listener);
        }
        // A title or message that StringUtil.isNull accepts hides its TextView instead of showing
        // it empty.
        if (StringUtil.isNull(mTitle)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }

        if (StringUtil.isNull(mMessage)) {
            mMsgTv.setVisibility(View.GONE);
        } else {
            mMsgTv.setVisibility(View.VISIBLE);
            mMsgTv.setText(mMessage);
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
