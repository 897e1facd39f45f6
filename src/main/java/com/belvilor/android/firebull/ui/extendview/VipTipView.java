/*
 * A layout block that shows a VIP authentication tip made of a title, a badge icon, a description,
 * an optional error line and a link to the application standard. Each of the three public setters
 * applies one variant by setting the matching title string and badge together with the given
 * description; the view keeps no record of which variant is showing. Tapping the standard link
 * opens that page in CommonWebviewActivity.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;

public class VipTipView extends LinearLayout implements View.OnClickListener {
    public TextView mTitleTv;
    public ImageView mVipFlagIv;
    public TextView mVipDesTv;
    public TextView mVipStandardTv;
    public TextView mErrorTipTv;

    public VipTipView(Context context) {
        super(context);
        init();
    }

    public VipTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VipTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; it inflates the layout into this view and binds the child
     * views. Only the standard link gets a click listener.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_vip_tip, this);

        mTitleTv = (TextView) findViewById(R.id.tv_vip_title);
        mVipFlagIv = (ImageView) findViewById(R.id.iv_vip_flag);
        mVipDesTv = (TextView) findViewById(R.id.tv_vip_des);
        mVipStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mErrorTipTv = (TextView) findViewById(R.id.tv_error_tip);

        mVipStandardTv.setOnClickListener(this);
    }

    /**
     * The blue variant; the yellow and original setters below differ only in the title string and
     * badge image.
     */
    public void setVipBlueDes(String des) {
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_blue_auth_title));
        mVipDesTv.setText(des);
        showBlueVipFlag();
    }

    public void setVipYellowDes(String des) {
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_yellow_auth_title));
        mVipDesTv.setText(des);
        showYellowVipFlag();
    }

    public void setOriginalDes(String des) {
        mTitleTv.setText(BullApplication.getInstance().getString(R.string.s_vip_original_auth_title));
        mVipDesTv.setText(des);
        showOriginalVipFlag();
    }

    private void showYellowVipFlag() {
        mVipFlagIv.setImageResource(R.mipmap.ic_vip_yellow);
    }

    private void showBlueVipFlag() {
        mVipFlagIv.setImageResource(R.mipmap.ic_vip_blue);
    }

    private void showOriginalVipFlag() {
        mVipFlagIv.setImageResource(R.mipmap.ic_vip_original);
    }

    public void showErrorTip(String errorTip) {
        // The line is shown when StringUtil.isNotNull accepts the text and hidden otherwise, but
        // the text is set in both cases.
        mErrorTipTv.setVisibility(StringUtil.isNotNull(errorTip) ? VISIBLE : GONE);
        mErrorTipTv.setText(errorTip);
    }

    @Override
    public void onClick(View v) {
        // Builds a Message with the standard page title, its URL and the refer tag "vip_standard",
        // and hands it to CommonWebviewActivity.invoke.
        if (v == mVipStandardTv) {
            Message mMsgContent = new Message();
            mMsgContent.title = getResources().getString(R.string.s_vip_apply_standard_title);
            mMsgContent.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            mMsgContent.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(), mMsgContent);
        }
    }
}
