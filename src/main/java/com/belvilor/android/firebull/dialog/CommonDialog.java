/*
 * Builds a message dialog with a title, a message and up to two buttons. Callers store the title
 * and message with setTitle and setMessage, set the buttons with the listener setters, then call
 * showDialog or showHtmlDialog. Those methods copy the stored text into the views and hide any
 * view whose text is null or empty. Showing and hiding happen only when the context is an Activity
 * that is not finishing; with any other context, showDialog fills the views but never shows the
 * dialog.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.StringUtil;

public class CommonDialog extends Dialog {

    public Context mContext;
    public String mMessage;
    public String mTitle;
    public TextView mTitleTv;
    public TextView mMsgTv;
    public TextView mPositiveTv;
    public TextView mCancelTv;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.layer_common_dialog);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mMsgTv = (TextView) findViewById(R.id.tv_msg);
        mPositiveTv = (TextView) findViewById(R.id.btn_sure);
        mCancelTv = (TextView) findViewById(R.id.btn_cancel);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Does nothing when the context is not an Activity or the activity is finishing.
     */
    public void hideDialog() {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            dismiss();
        }
    }

    /**
     * The text is set even when l is null, but the button becomes visible only when a listener is
     * given. The dialog does not dismiss itself on the click, so the listener has to call
     * hideDialog if the dialog should close.
     */
    public void setCancelListener(int strID, View.OnClickListener l) {
        mCancelTv.setText(strID);
        if (l != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(l);
        }
    }

    /**
     * A null or empty str keeps the layout's own text, so a caller can pass only a listener.
     */
    public void setCancelListener(String str, View.OnClickListener l) {
        if (StringUtil.isNotNull(str)) {
            mCancelTv.setText(str);
        }
        if (l != null) {
            mCancelTv.setVisibility(View.VISIBLE);
            mCancelTv.setOnClickListener(l);
        }
    }

    /**
     * Casts each view's layout params to LinearLayout.LayoutParams, so both text views must sit in
     * a LinearLayout; the message text is also centred inside its own bounds.
     */
    public void setLayoutCenter() {
        if (mTitleTv != null) {
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mTitleTv.getLayoutParams();
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            mTitleTv.setLayoutParams(textParams);
        }
        if (mMsgTv != null) {
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mMsgTv.getLayoutParams();
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            mMsgTv.setGravity(Gravity.CENTER_HORIZONTAL);
            mMsgTv.setLayoutParams(textParams);
        }
    }

    /**
     * Only stores the text; it reaches the view on the next showDialog or showHtmlDialog.
     */
    public void setMessage(String msg) {
        mMessage = msg;
    }

    public void setPositiveListener(int strID, View.OnClickListener l) {
        mPositiveTv.setText(strID);
        if (l != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(l);
        }
    }

    public void setPositiveListener(String str, View.OnClickListener l) {
        if (StringUtil.isNotNull(str)) {
            mPositiveTv.setText(str);
        }
        if (l != null) {
            mPositiveTv.setVisibility(View.VISIBLE);
            mPositiveTv.setOnClickListener(l);
        }
    }

    /**
     * Only stores the title; this String overload leaves the window title untouched.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void showDialog() {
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
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            show();
        }
    }

    /**
     * Works like showDialog, except the message is parsed with Html.fromHtml, so markup such as
     * <b> renders as styled text.
     */
    public void showHtmlDialog() {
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
            mMsgTv.setText(Html.fromHtml(mMessage));
        }
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            show();
        }
    }
}
