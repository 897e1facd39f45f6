/*
 * A confirmation dialog that lets the user pick one of two mutually exclusive modes, ONLY or
 * FOREVER, for a given user and session id, then sends them to the server. Callers must call
 * setAnchor before showDialog. showDialog builds the title with the user's nickname highlighted
 * and refreshes the description text. The confirm button starts a KickMemberTask, which posts the
 * uid as fanId along with mType and lsid, closes the dialog on every outcome and reports the
 * result in a toast.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class KickMemberDialog extends Dialog implements View.OnClickListener {

    public static final String ONLY = "only";
    public static final String FOREVER = "forever";

    public TextView mPositiveTv;
    public TextView mCancelTv;
    public TextView mTitleTv;
    public TextView mDesc;
    public Context mContext;
    public View mKickMemberView;
    public ImageButton mKickMemberButton;
    public View mKickMemberForeverView;
    public ImageButton mKickMemberForeverButton;

    public Anchor mAnchor;
    public String lsid;
    /**
     * Holds either ONLY or FOREVER and is sent as the "type" parameter; the default ONLY must
     * match the checked image that init applies to the first button.
     */
    public String mType = ONLY;

    public KickMemberDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * The int argument is ignored; this builds exactly the same dialog as the one-argument
     * constructor.
     */
    public KickMemberDialog(Context context, int i) {
        super(context, R.style.dialog_style);
        init(context);
    }


    private void init(final Context context) {
        mContext = context;
        setContentView(R.layout.kick_member_dialog_view);
        mTitleTv = (TextView) this.findViewById(R.id.tv_title);
        mPositiveTv = (TextView) this.findViewById(R.id.btn_sure);
        mCancelTv = (TextView) this.findViewById(R.id.btn_cancel);
        mDesc = (TextView) this.findViewById(R.id.kick_member_desc);
        mKickMemberView = findViewById(R.id.kick_member_view);
        mKickMemberButton = (ImageButton) findViewById(R.id.kick_member_button);
        mKickMemberForeverView = findViewById(R.id.kick_member_forever);
        mKickMemberForeverButton = (ImageButton) findViewById(R.id.kick_member_forever_button);
        // These starting images mirror the default mType, because the toggle branches return early
        // when the mode is unchanged and would never correct a mismatch.
        mKickMemberButton.setImageResource(R.mipmap.ic_red_check_sel);
        mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_nor);
        mKickMemberView.setOnClickListener(this);
        mKickMemberButton.setOnClickListener(this);
        mKickMemberForeverView.setOnClickListener(this);
        mKickMemberForeverButton.setOnClickListener(this);
        mPositiveTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        if (v == mPositiveTv) {
            // Without an anchor uid and an lsid, confirm does nothing and the dialog stays open;
            // the task's parameters depend on both values.
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
                new KickMemberTask().start(1, ResultInfoContent.class);
            }
        } else if (v == mCancelTv) {
            if (isShowing()) {
                dismiss();
            }

        } else if (v == mKickMemberView || v == mKickMemberButton) {
            // Both the row view and its button lead here, and pressing the already selected option
            // returns early.
            if (mType.equals(ONLY)) {
                return;
            }
            mKickMemberButton.setImageResource(R.mipmap.ic_red_check_sel);
            mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_nor);
            mType = ONLY;
            changeDesc();

        } else if (v == mKickMemberForeverView || v == mKickMemberForeverButton) {
            if (mType.equals(FOREVER)) {
                return;

            }
            mKickMemberButton.setImageResource(R.mipmap.ic_red_check_nor);
            mKickMemberForeverButton.setImageResource(R.mipmap.ic_red_check_sel);
            mType = FOREVER;
            changeDesc();

        }
    }

    // 设置要踢出的用户及直播场次
    public void setAnchor(Anchor anchor, String lsid) {
        mAnchor = anchor;
        this.lsid = lsid;
    }

    public void showDialog() {
        if (mAnchor == null || StringUtil.isNull(mAnchor.nickName) || StringUtil.isNull(mAnchor.uid)) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("踢出");
        spannableStringBuilder.append(mAnchor.nickName);
        // The span starts at 2, the length of the two-character prefix, so only the nickname is
        // colored; for example, a five-character name colors positions 2 to 7.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ffa500)), 2, mAnchor.nickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTitleTv.setText(spannableStringBuilder);
        // The description is refreshed on every show, because the dialog may be reused after the
        // mode has been toggled.
        changeDesc();

        // The dialog is shown only on a live Activity, since Android rejects a dialog window
        // attached to a finishing Activity.
        if (mContext != null && (mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
            show();
        }
    }

    /**
     * Sets the description text and color for the current mode; any value other than ONLY or
     * FOREVER leaves the description unchanged.
     */
    private void changeDesc() {
        if (mType.equals(ONLY)) {
            mDesc.setText("本场直播该用户无法再进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.gray_cc));

        } else if (mType.equals(FOREVER)) {
            mDesc.setText("永久封禁后该用户永远不能进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
        }
    }

    /**
     * As an inner class, the task reads the dialog's mAnchor, mType and lsid when it builds its
     * parameters, not when it is created.
     */
    private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {
        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().KICK_MEMBER;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Shared base parameters for this URL come first, then the three kick-specific fields
            // are added.
            ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
            postParams.put("fanId", mAnchor.uid);
            postParams.put("type", mType);
            postParams.put("lsid", lsid);
            return postParams;
        }

        @Override
        public void onSuccess(ResultInfoContent resultInfoContent) {
            // The dialog is dismissed before the result is checked, so it closes even when the
            // response is null and no toast is shown.
            if (isShowing()) {
                dismiss();
            }
            if (resultInfoContent == null) {
                return;
            }
            if (resultInfoContent.success) {
                CommonUtil.showToast("踢人成功");
            } else {
                // A server-supplied message is shown if present; otherwise a generic retry message
                // is used.
                if (StringUtil.isNotNull(resultInfoContent.msg)) {
                    CommonUtil.showToast(resultInfoContent.msg);
                } else {
                    CommonUtil.showToast("踢人失败，请稍后重试");
                }
            }
        }

        @Override
        public void onAuthFailure(int errCode) {
            // An authentication failure only closes the dialog and shows no toast.
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onError(int errCode, VolleyError error) {
            if (isShowing()) {
                dismiss();
            }
            // Connectivity is checked so the toast can tell a missing connection apart from any
            // other request failure.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("踢人失败，请稍后重试");
            }
        }
    }

}
