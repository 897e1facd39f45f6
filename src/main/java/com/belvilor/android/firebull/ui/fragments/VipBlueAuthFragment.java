/*
 * Blue-V verification form hosted by ApplyForVipActivity, which supplies the ApplyVipContent that
 * drives the screen. setVipTipDes shows the description and applies the state of any existing
 * application; it runs from initView and on every resume. The submit button either reopens the
 * form (submitAgain) or runs submitApplyInfo. submitApplyInfo checks the ApplyBlueVipView input in
 * a fixed order, stops at the first gap with a message, checks the balance, and passes the info to
 * the activity with type 3. mFormReopened remembers a reopen so that a resume, which may restore
 * the approved state, reopens the form again.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.ApplyVipContent;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.firebull.ui.ApplyForVipActivity;
import com.belvilor.android.firebull.ui.extendview.ApplyBlueVipView;
import com.belvilor.android.firebull.ui.extendview.VipTipView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 认证蓝V额外描述
 */
public class VipBlueAuthFragment extends BaseFragment implements View.OnClickListener {
    public VipTipView mVipTipView;
    public ApplyBlueVipView mApplyBlueVipView;
    public TextView mApplySubmitBtn;

    /**
     * True while an approved type-3 application is shown. It makes the submit button reopen the
     * form instead of validating and submitting.
     */
    public boolean isAgainSubmit;
    /**
     * Set by submitAgain and never cleared here, so every later resume of this instance keeps the
     * form reopened.
     */
    private boolean mFormReopened;

    public static VipBlueAuthFragment getInstance() {
        VipBlueAuthFragment blueAuthFragment = new VipBlueAuthFragment();
        return blueAuthFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_vip_blue_auth;
    }

    @Override
    public void initView() {
        mVipTipView = (VipTipView) mRootView.findViewById(R.id.v_blue_tip);
        mApplyBlueVipView = (ApplyBlueVipView) mRootView.findViewById(R.id.v_apply_blue);

        mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);
        mApplySubmitBtn.setOnClickListener(this);

        setVipTipDes();
    }

    @Override
    public void initData() {

    }

    private void setVipTipDes() {
        // The cast below requires the host to be ApplyForVipActivity; any other host would throw a
        // ClassCastException.
        if(mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ApplyForVipActivity applyForVipActivity = (ApplyForVipActivity) mActivity;
        ApplyVipContent applyVipContent = applyForVipActivity.getApplyVipContent();
        if(applyVipContent != null) {
            mVipTipView.setVipBlueDes(applyVipContent.blueVipDesc);

            if(applyVipContent.application != null) {
                if(applyVipContent.application.status == 0) { //审核中
                    mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
                    // Only the info block is hidden. The button text and isAgainSubmit are left as
                    // they were.
                    mRootView.findViewById(R.id.llayout_blue_vip_info).setVisibility(View.GONE);
                } else if(applyVipContent.application.status == 1) { //审核通过
                    // An approved application of a type other than 3 shows the form, so the blue
                    // application can still be filled in. This method sets isAgainSubmit but never
                    // clears it; only submitAgain does.
                    mRootView.findViewById(R.id.llayout_blue_vip_info).setVisibility(View.VISIBLE);
                    if(applyVipContent.application.type == 3) { //蓝V认证
                        isAgainSubmit =  true;
                        mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_blue_auth_success));
                        mApplySubmitBtn.setText(R.string.verify_again);
                        mApplyBlueVipView.setVisibility(View.GONE);
                    } else {
                        mApplyBlueVipView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The apply tip is set whenever content exists, whatever the application status.
            if(mApplyBlueVipView != null) {
                mApplyBlueVipView.setApplyTip(applyVipContent.applyTip);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mApplyBlueVipView != null) {
            // Every result is passed on to the form view, whatever its request code.
            mApplyBlueVipView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mApplySubmitBtn) {
            mApplySubmitBtn.setEnabled(false);
            if(isAgainSubmit) {
                submitAgain();
            } else {
                submitApplyInfo();
            }
            mApplySubmitBtn.setEnabled(true);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // This re-reads the activity content on each resume, so a status change made elsewhere is
        // reflected. A form reopened for verifying again stays open.
        setVipTipDes();
        // Trace: tapping verify again sets isAgainSubmit false and mFormReopened true. On resume,
        // setVipTipDes sees the application still approved as type 3, sets isAgainSubmit true and
        // hides the form. This check then calls submitAgain, which shows the form again.
        if (mFormReopened && isAgainSubmit) {
            submitAgain();
        }
    }

    private void submitAgain() {
        // Clearing the flag means the next tap validates and submits instead of reopening. The
        // blank tip replaces the success message.
        isAgainSubmit = false;
        mFormReopened = true;
        mApplyBlueVipView.setVisibility(View.VISIBLE);
        mVipTipView.showErrorTip("");
    }

    private void submitApplyInfo() {
        ApplyInfo applyInfo = mApplyBlueVipView.getApplyInfo();

        //检测基础数据
        if(StringUtil.isNull(applyInfo.ip.name)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_name);
            return;
        }
        // Owner type "studio" needs a company name, a contact and a license. Any other owner type,
        // including null, needs an owner name, a contact, an ID number, both card photos and, if
        // proof is present, every platform field.
        if("studio".equals(applyInfo.ip.ownerType)) {
            if(StringUtil.isNull(applyInfo.ip.ownerName)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_company);
                return;
            }
            if(StringUtil.isNull(applyInfo.contact)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
                return;
            }
            if(StringUtil.isNull(applyInfo.ip.licensePath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_company_license);
                return;
            }
        } else {
            if(StringUtil.isNull(applyInfo.ip.ownerName)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_ip_studio);
                return;
            }
            if(StringUtil.isNull(applyInfo.contact)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
                return;
            }
            if(StringUtil.isNull(applyInfo.identity.idNo)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_id_no);
                return;
            }
            if(StringUtil.isNull(applyInfo.identity.frontImgPath) || StringUtil.isNull(applyInfo.identity.backImgPath)) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_card_photo);
                return;
            }
            // When proof is null, the platform checks are skipped entirely and the form can pass
            // without them.
            if(applyInfo.proof != null) {
                if (StringUtil.isNull(applyInfo.proof.platform)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_names);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.platformId)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_ids);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.fansCount)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_fans);
                    return;
                }
                if (CommonUtil.isEmpty(applyInfo.proof.proofsPath)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_pic);
                    return;
                }
                if (StringUtil.isNull(applyInfo.proof.videoPath)) {
                    UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_video);
                    return;
                }
            }
        }

        // Phone and agreement are required for both owner types and are checked only after the
        // branch-specific fields.
        if(StringUtil.isNull(applyInfo.phone)) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_phone);
            return;
        }
        if(!applyInfo.isAgreeAgent) {
            UIUtils.INSTANCE.showShortMessage(mRootView, R.string.s_vip_agree_standard);
            return;
        }
        ApplyVipContent applyVipContent = ((ApplyForVipActivity)mActivity).getApplyVipContent();
        // With no content loaded, submission stops here without any message to the user.
        if(applyVipContent == null) {
            return;
        }
        // The balance must cover the fee. For example, remainFT 5 against vipDonateFt 10 opens the
        // recharge dialog and submits nothing, while equal values pass.
        if (applyVipContent.remainFT < applyVipContent.vipDonateFt) {
            ((ApplyForVipActivity) mActivity).showRechargeDialog();
            return;
        }
        // The type is set only after all checks pass, right before the activity submits the form.
        applyInfo.type = 3;
        ((ApplyForVipActivity)mActivity).submitApply(applyInfo);
    }

    @Override
    public String getFragmentRefer() {
        return "pauth_blue";
    }
}
