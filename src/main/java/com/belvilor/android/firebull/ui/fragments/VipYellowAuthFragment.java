/*
 * Drives the yellow-badge VIP application screen. On view creation and on every resume it reads
 * the hosting ApplyForVipActivity's ApplyVipContent and uses the application's status and type to
 * pick the tip, the info block and whether the form shows. The submit button has two jobs: it
 * reopens the form when an earlier application exists, or it validates the form and hands it to
 * the activity. mFormReopened and isAgainSubmit together decide whether a resume re-shows the form
 * after setVipTipDes has hidden it again.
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

public class VipYellowAuthFragment extends BaseVipAuthFragment implements View.OnClickListener {
	
	/**
	 * Set once the user chooses to resubmit and never cleared, so later resumes keep reopening the
	 * form.
	 */
	private boolean mFormReopened;
	
	public static VipYellowAuthFragment getInstance() {
		return new VipYellowAuthFragment();
	}
	
	/**
	 * Returns early while the activity is finishing or has no content yet; the cast requires the
	 * host to be ApplyForVipActivity.
	 */
	private void setVipTipDes() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		ApplyVipContent content = ((ApplyForVipActivity)mActivity).getApplyVipContent();
		if (content == null) {
			return;
		}
		mVipTipView.setVipYellowDes(content.yellowVipDesc);
		if (content.application != null) {
			// Status 0 hides the info block and shows the pending tip. Status 1 puts the button
			// into resubmit mode. Any other status leaves the layout unchanged.
			if (content.application.status == 0) {
				//1.审核中
				mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_authing_des));
				mRootView.findViewById(R.id.ll_apply_yellow_info).setVisibility(View.GONE);
			}else if (content.application.status == 1) {
				isAgainSubmit = true;
				mApplySubmitBtn.setText(R.string.verify_again);
				mRootView.findViewById(R.id.ll_apply_yellow_info).setVisibility(View.VISIBLE);
				mApplyVipView.setVisibility(View.GONE);
				//2.已经申请过
				switch (content.application.type) {
					case 1:
						mApplyVipView.setVisibility(View.VISIBLE);
						break;
					case 2:
						mApplyVipView.setVisibility(View.GONE);
						mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_yellow_auth_success));
						break;
					case 3:
						mApplyVipView.setVisibility(View.GONE);
						mVipTipView.showErrorTip(mActivity.getString(R.string.s_vip_blue_auth_success));
						break;
					case 4:
						mApplyVipView.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
		if (mApplyVipView != null) {
			mApplyVipView.setApplyTip(content.applyTip);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.layer_vip_yellow_auth;
	}
	
	@Override
	public void initView() {
		mApplySubmitBtn = (TextView) mRootView.findViewById(R.id.tv_apply_commit);
		mVipTipView =  (VipTipView) mRootView.findViewById(R.id.v_vip_tip);
		mApplyVipView =  (ApplyVipView) mRootView.findViewById(R.id.v_apply_vip);
		mApplySubmitBtn.setOnClickListener(this);
		setVipTipDes();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mApplyVipView != null) {
			mApplyVipView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mApplySubmitBtn) {
			// The button is disabled and re-enabled within the same click, so it only covers the
			// synchronous call in between.
			mApplySubmitBtn.setEnabled(false);
			if (isAgainSubmit) {
				submitAgain();
			}else {
				submitApplyInfo();
			}
			mApplySubmitBtn.setEnabled(true);
		}
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		setVipTipDes();
		// setVipTipDes has just reset isAgainSubmit and hidden the form for status 1, so this
		// re-shows the form if the user had already reopened it.
		if (mFormReopened && isAgainSubmit) {
			submitAgain();
		}
	}
	
	private void submitAgain() {
		// Clearing the flag sends the next click to submitApplyInfo, and the empty tip removes any
		// status message.
		isAgainSubmit = false;
		mFormReopened = true;
		mApplyVipView.setVisibility(View.VISIBLE);
		mVipTipView.showErrorTip("");
	}

	private void submitApplyInfo() {
		ApplyInfo applyInfo = mApplyVipView.getApplyInfo();
		if (checkApplyInfo(applyInfo)) {
			// Type 2 is the value setVipTipDes treats as a yellow-auth success.
			applyInfo.type = 2;
			((ApplyForVipActivity)mActivity).submitApply(applyInfo);
		}
	}
	
	@Override
	public String getFragmentRefer() {
		return "pauth_yellow";
	}
}
