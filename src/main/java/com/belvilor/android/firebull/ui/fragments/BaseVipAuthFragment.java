/*
 * Base for VIP application screens: checkApplyInfo walks a filled-in ApplyInfo in a fixed order
 * and stops at the first missing item with a short message and false. The identity and proof
 * sections are checked only when present. Once every field is filled it reads the application data
 * from the host ApplyForVipActivity and fails if that data is absent or the balance is too low.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.ApplyVipContent;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.firebull.ui.ApplyForVipActivity;
import com.belvilor.android.firebull.ui.extendview.ApplyVipView;
import com.belvilor.android.firebull.ui.extendview.VipTipView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Vip申请基类，负责校验申请信息
 */
public abstract class BaseVipAuthFragment extends BaseFragment {

	public VipTipView mVipTipView;
	public ApplyVipView mApplyVipView;
	public TextView mApplySubmitBtn;
	public boolean isAgainSubmit;// 再次申请

	@Override
	public void initData() {
	}

	/**
	 * Order is contact, identity, phone, proof fields, agreement, then balance; only the first
	 * failure is reported.
	 */
	public boolean checkApplyInfo(ApplyInfo applyInfo) {
		if (StringUtil.isNull(applyInfo.contact)) {
			UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_name);
			return false;
		}
		// A null identity skips the ID number and photo checks.
		if (applyInfo.identity != null) {
			if (StringUtil.isNull(applyInfo.identity.idNo)) {//身份证不为空验证
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_id_no);
				return false;
			} else if (StringUtil.isNull(applyInfo.identity.frontImgPath) || StringUtil.isNull(applyInfo.identity.backImgPath)) {//身份证照片不能为空
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_card_photo);
				return false;
			}
		}

		if (StringUtil.isNull(applyInfo.phone)) {
			UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_phone);
			return false;
		}
		// A null proof skips all five platform checks.
		if (applyInfo.proof != null) {
			if (StringUtil.isNull(applyInfo.proof.platform)) {
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_names);
				return false;
			}

			if (StringUtil.isNull(applyInfo.proof.platformId)) {
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_ids);
				return false;
			}

			if (StringUtil.isNull(applyInfo.proof.fansCount)) {
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_fans);
				return false;
			}

			if (CommonUtil.isEmpty(applyInfo.proof.proofsPath)) {
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_pic);
				return false;
			}

			if (StringUtil.isNull(applyInfo.proof.videoPath)) {
				UIUtils.INSTANCE.showShortMessage(mRootView, R.string.verify_null_platform_video);
				return false;
			}
		}

		if (!applyInfo.isAgreeAgent) {
			UIUtils.INSTANCE.showShortMessage(mRootView, R.string.s_vip_agree_standard);
			return false;
		}

		// The host must be an ApplyForVipActivity or this cast throws; data not yet loaded fails
		// with no message.
		ApplyVipContent applyVipContent = ((ApplyForVipActivity) mActivity).getApplyVipContent();
		if (applyVipContent == null) {
			return false;
		}

		// A balance below the required donation opens the recharge dialog; an equal balance
		// passes. Example: remainFT 50, vipDonateFt 100 gives the dialog and false.
		if (applyVipContent.remainFT < applyVipContent.vipDonateFt) {
			((ApplyForVipActivity) mActivity).showRechargeDialog();
			return false;
		}

		return true;
	}

}
