/*
 * Original-video verification form, the counterpart of the blue-V fragment, built on
 * BaseVipAuthFragment and ApplyVipView. setVipTipDes reads ApplyForVipActivity's content on init
 * and each resume. Unlike the blue form, any approved application, of whatever type, switches the
 * button to verify again and hides the form, with a success message chosen by type. Submitting
 * leaves validation to the inherited checkApplyInfo and sends the info with type 1; submitAgain
 * and mFormReopened keep a reopened form open across resumes.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.ApplyVipContent;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.firebull.ui.ApplyForVipActivity;
import com.belvilor.android.firebull.ui.extendview.ApplyVipView;
import com.belvilor.android.firebull.ui.extendview.VipTipView;

/**
 * 认证原创视频
 */
public class VipOriginalAuthFragment extends BaseVipAuthFragment implements View.OnClickListener {
    public VipTipView mVipTipView;
    public TextView mApplySubmitBtn;
    public ApplyVipView mApplyVipView;

    /**
     * Set whenever an approved application is shown, of any type, and cleared only by submitAgain.
     */
    public boolean isAgainSubmit;
    private boolean mFormReopened;

    public static VipOriginalAuthFragment getInstance() {
        VipOriginalAuthFragment originalAuthFragment = new VipOriginalAuthFragment();
        return originalAuthFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_vip_original_auth;
    }

    @Override
    public void initView() {
        mVipTipView = (VipTipView) mRootView.findViewById(R.id.v_vip_tip);
        mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);

        mApplyVipView = (ApplyVipView) mRootView.findViewById(R.id.v_apply_vip);
        mApplySubmitBtn.setOnClickListener(this);

        setVipTipDes();
    }

    private void setVipTipDes() {
        if(mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ApplyForVipActivity applyForVipActivity = (ApplyForVipActivity) mActivity;
        ApplyVipContent applyVipContent = applyForVipActivity.getApplyVipContent();
        if(applyVipContent != null) {
            mVipTipView.setOriginalDes(applyVipContent.vipDesc);

            if(applyVipContent.application != null) {
                // While the application is under review, only the info block is hidden; the form
                // view keeps its current visibility.
                if(applyVipContent.application.status == 0) { //待审核
                    mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
                    mRootView.findViewById(R.id.ll_apply_original_info).setVisibility(View.GONE);
                } else if(applyVipContent.application.status == 1) { //已成功
                    isAgainSubmit =  true;
                    mApplySubmitBtn.setText(R.string.verify_again);
                    mRootView.findViewById(R.id.ll_apply_original_info).setVisibility(View.VISIBLE);
                    mApplyVipView.setVisibility(View.GONE);
                    // The switch only picks the message. A type outside 1 to 4 leaves the tip text
                    // unchanged while still entering verify-again mode.
                    switch (applyVipContent.application.type) {
                        case 1:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_original_auth_success));
                            break;
                        case 2:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_yellow_auth_success));
                            break;
                        case 3:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_blue_auth_success));
                            break;
                        case 4:
                            mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_talent_auth_success));
                            break;
                    }
                }
            }
            // The apply tip is set whenever content exists, whatever the application status.
            if(mApplyVipView != null) {
                mApplyVipView.setApplyTip(applyVipContent.applyTip);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the form view, whatever its request code.
        if(mApplyVipView != null) {
            mApplyVipView.onActivityResult(requestCode, resultCode, data);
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
        setVipTipDes();
        // After a verify-again tap, the resume above restores the approved state and hides the
        // form; this call shows it again.
        if (mFormReopened && isAgainSubmit) {
            submitAgain();
        }
    }

    @Override
    public String getFragmentRefer() {
        return "pauth_blue";
    }

    private void submitAgain() {
        // The next tap then runs validation and submission instead of reopening the form.
        isAgainSubmit = false;
        mFormReopened = true;
        mApplyVipView.setVisibility(View.VISIBLE);
        mVipTipView.showErrorTip("");
    }

    private void submitApplyInfo() {
        ApplyInfo applyInfo = mApplyVipView.getApplyInfo();

        // checkApplyInfo is inherited. When it returns false nothing is sent from here, and when
        // it returns true the info goes to the activity tagged as type 1.
        if(checkApplyInfo(applyInfo)) {
            applyInfo.type = 1;
            ((ApplyForVipActivity)mActivity).submitApply(applyInfo);
        }
    }
}
