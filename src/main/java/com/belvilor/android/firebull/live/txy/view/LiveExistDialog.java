/*
 * Bottom dialog for ending a live stream, with an optional icon, a message and up to two buttons.
 * The layout and click wiring are built once in init, called from the constructors. showDialog
 * then sets the message, shows or hides each button and the icon, and shows the dialog. Button
 * clicks go to the LiveDialogListener passed to showDialog.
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
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 关闭直播的dialog
 */
public class LiveExistDialog extends Dialog implements View.OnClickListener {

    /**
     * Cast to Activity in showDialog, so it must be an Activity.
     */
    public Context mContext;
    public ImageView mIcon;
    public TextView mMessage;
    public TextView mPositiveTv;
    public TextView mCancelTv;
    public LiveDialogListener mListener;

    public interface LiveDialogListener {
        public void posListener();

        public void cancleListener();
    }

    public LiveExistDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    public LiveExistDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        mContext = context;
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {

        setContentView(R.layout.live_exit_dialog_view);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width but only as tall as its content, unlike the full-screen interruption dialog.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        mPositiveTv = (TextView)findViewById(R.id.tv_positive);
        mCancelTv = (TextView)findViewById(R.id.tv_cancel);
        mMessage = (TextView)findViewById(R.id.live_dialog_message);
        mIcon = (ImageView)findViewById(R.id.live_dialog_img);

        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * A label that StringUtil.isNotNull rejects hides its button, and a non-positive icon hides
     * the image. The listener must be non-null whenever a button is visible.
     */
    public void showDialog(int icon, String msg, String okStr, String cancleStr,
            LiveDialogListener listener) {

        mMessage.setText(msg);

        if (StringUtil.isNotNull(okStr)) {
            mPositiveTv.setText(okStr);
            mPositiveTv.setVisibility(View.VISIBLE);
        } else {
            mPositiveTv.setVisibility(View.GONE);
        }

        if (StringUtil.isNotNull(cancleStr)) {
            mCancelTv.setText(cancleStr);
            mCancelTv.setVisibility(View.VISIBLE);
        } else {
            mCancelTv.setVisibility(View.GONE);
        }

        // The divider between the two buttons appears only when both labels are present; with a
        // single button it would sit beside nothing.
        if (StringUtil.isNotNull(cancleStr) && StringUtil.isNotNull(okStr)) {
            findViewById(R.id.tv_vertical_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_vertical_divider).setVisibility(View.GONE);
        }

        // icon is treated as a resource id, so 0 or any negative value means no icon.
        if (icon > 0) {
            ImageLoaderUtil.loadImage(icon, mIcon);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }

        this.mListener = listener;
        // Skipped while the activity is finishing. Everything set above is still kept for a later
        // call.
        if (mContext != null && !((Activity)mContext).isFinishing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by view identity; clicks from any other view are ignored.
        if (v == mPositiveTv) {
            mListener.posListener();
        } else if (v == mCancelTv) {
            mListener.cancleListener();
        }
    }

}
