/*
 * Confirmation dialog for removing a user from a live room, either for the current broadcast only
 * or permanently. The caller sets the target with setAnchor and then calls showDialog, which
 * builds the highlighted title and description before showing. The two option rows switch mType
 * between ONLY and FOREVER. The confirm button starts a KickMemberTask that posts the target uid,
 * mType and lsid. Success, error and auth failure all close the dialog, and success or error also
 * shows a toast.
 */
package com.belvilor.android.firebull.live.dialog;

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

    public TextView mTitleTv;
    public TextView mPositiveTv;
    public TextView mCancelTv;
    public TextView mDesc;
    public View mKickMemberView;
    public ImageButton mKickMemberButton;
    public View mKickMemberForeverView;
    public ImageButton mKickMemberForeverButton;

    /**
     * Selected kick mode, sent as the type post parameter; it starts as ONLY to match the first
     * row's icon, which init draws as checked.
     */
    public String mType = ONLY;

    public Context mContext;

    /**
     * Target of the kick, set together with lsid through setAnchor; both need a non-empty uid and
     * lsid before confirm does anything.
     */
    public Anchor mAnchor;
    public String lsid;

    public static final String ONLY = "only";
    public static final String FOREVER = "forever";

    public KickMemberDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    public KickMemberDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    /**
     * Both constructors end here, so every instance uses the same layout; the first option is
     * drawn selected and the second unselected, which must agree with the initial ONLY value of
     * mType.
     */
    private void init(Context context) {
        this.mContext = context;
        setContentView(R.layout.kick_member_dialog_view);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mPositiveTv = (TextView) findViewById(R.id.btn_sure);
        mCancelTv = (TextView) findViewById(R.id.btn_cancel);

        mDesc = (TextView) findViewById(R.id.kick_member_desc);
        mKickMemberView = findViewById(R.id.kick_member_view);
        mKickMemberButton = (ImageButton) findViewById(R.id.kick_member_button);
        mKickMemberForeverView = findViewById(R.id.kick_member_forever);
        mKickMemberForeverButton = (ImageButton) findViewById(R.id.kick_member_forever_button);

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
            // Without a uid and lsid the tap is ignored and the dialog stays open; on a valid tap
            // the dialog is closed only later, by the task's callbacks.
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(lsid)) {
                new KickMemberTask().start(1, ResultInfoContent.class);
            }
        } else if (v == mCancelTv) {
            if (this.isShowing()) {
                this.dismiss();
            }
        } else if (v == mKickMemberView || v == mKickMemberButton) {
            // Tapping the row that is already selected changes nothing, so the icons and
            // description are redrawn only on a real switch.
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

    public void setAnchor(Anchor anchor,String lsid) {
        this.mAnchor = anchor;
        this.lsid = lsid;
    }

    public void showDialog() {
        // Nothing is built or shown unless the target has both a nickname and a uid.
        if (mAnchor != null && !StringUtil.isNull(mAnchor.nickName) && !StringUtil.isNull(mAnchor.uid)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("踢出");
            builder.append(mAnchor.nickName);
            // The span starts at 2 because the prefix appended first is two characters long; with
            // a three-character nickname the colored range is 2 to 5, which covers just the name.
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_normal)), 2, mAnchor.nickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitleTv.setText(builder);
            changeDesc();
            // The dialog is not shown over a finishing Activity or a non-Activity context,
            // although the title and description have already been updated.
            if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                show();
            }
        }

    }

    /**
     * Picks the text and color from mType: ONLY uses the grey color and FOREVER the red one, while
     * any other value leaves the view unchanged.
     */
    private void changeDesc() {
        if (mType.equals(ONLY)) {
            mDesc.setText("本场直播，该用户无法再进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.color_8c));
        } else if (mType.equals(FOREVER)) {
            mDesc.setText("永久封禁后，该用户永远不能进入直播间");
            mDesc.setTextColor(mContext.getResources().getColor(R.color.red_normal));
        }
    }

    /**
     * Network request for the kick, built from the dialog's mAnchor, mType and lsid; every
     * callback below closes the dialog if it is still showing.
     */
    private class KickMemberTask extends GsonRequestWrapper<ResultInfoContent> {

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().KICK_MEMBER;
        }

        @Override
        public void onError(int statusCode, VolleyError volleyError) {
            if (isShowing()) {
                dismiss();
            }
            // The error toast depends on whether the device currently has a network connection.
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("踢人失败，请稍后重试");
            }

        }

        @Override
        public void onSuccess(ResultInfoContent resultInfoContent) {
            if (isShowing()) {
                dismiss();
            }
            // A null body closes the dialog silently, with no toast.
            if (resultInfoContent == null) {
                return;
            }
            if (resultInfoContent.success) {
                CommonUtil.showToast("踢人成功");
            } else {
                // On a rejected kick the server's message is shown if it is not empty, and the
                // generic failure text is used otherwise.
                if (StringUtil.isNotNull(resultInfoContent.msg)) {
                    CommonUtil.showToast(resultInfoContent.msg);
                } else {
                    CommonUtil.showToast("踢人失败，请稍后重试");
                }
            }
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Adds the target uid as fanId, the mode string ("only" or "forever") as type, and
            // lsid to the common parameters built for this URL.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("fanId", mAnchor.uid);
            params.put("type", mType);
            params.put("lsid", lsid);
            return params;
        }

        @Override
        public void onAuthFailure(int statusCode) {
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
