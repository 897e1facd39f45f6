/*
 * Wallet screen that shows the user's score balances above a two-page, non-swipeable pager of
 * income and outcome records. onCreate inflates the layout and switches to full screen, then
 * initView finds the views, shows a guide panel until it has been dismissed once, sets up a
 * toolbar whose back arrow finishes, wires the clicks and builds the pager. Balance text and the
 * two tip strings are filled only by updateBalance, and the tip dialogs open only once a tip has
 * been stored. Activity results with RESULT_OK are passed on to the fragment of the current page.
 */
package com.belvilor.android.firebull.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.IntegralRecordContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.FbWalletFragment;
import com.belvilor.android.firebull.ui.widget.CustomViewPager;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Description 用户钱包
 */
public class FbWalletActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each type is passed to FbWalletFragment.getInstance, and the list order makes each type
	 * equal to its page index.
	 */
	public static final int TYPE_INCOME = 0;// 入账记录
	public static final int TYPE_OUTCOME = 1;// 消费记录
	public TextView mDiamondCountTv;
	public TextView mActiveCountTv;
	public ImageView mDiamondTipIv;
	public TextView mFreezeFbCountTv;
	public TextView mLockedFbCountTv;
	public TextView mExperienceFbCountTv;
    public LinearLayout mFcLayout;
	/**
	 * Set by updateBalance; a click opens its dialog only while the tip is non-empty.
	 */
	public String mColdFbTip;
	public String mScoreTip;
	/**
	 * Created on the first tip click and reused for both tips, with its message and button
	 * listener set again on every show.
	 */
	public CommonDialog dialog;
	public CustomViewPager mViewPager;
	public TabPagerAdapter mPagerAdapter;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, FbWalletActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_fb_info);
		fullScreenWithText();
		initView();
	}

	private void initView() {
		mDiamondCountTv = (TextView) findViewById(R.id.tv_wallet_diamond_count);
		mActiveCountTv = (TextView) findViewById(R.id.tv_active_diamond_count);
		mDiamondTipIv = (ImageView) findViewById(R.id.iv_diamond_tip);
		mFreezeFbCountTv = (TextView) findViewById(R.id.tv_cold_fb_count);
		mLockedFbCountTv = (TextView) findViewById(R.id.tv_locked_integration);
		mExperienceFbCountTv = (TextView) findViewById(R.id.tv_experience_fb_count);
        mFcLayout = (LinearLayout) findViewById(R.id.llayout_fc_guide);

        // The preference defaults to true, so the guide shows until a click on it stores false.
        if (PrefsUtil.getCommonBooleanPrefs("flag_guide_share_video", true)) {
            mFcLayout.setVisibility(View.VISIBLE);
        } else {
            mFcLayout.setVisibility(View.GONE);
        }
		//设置Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_user_wallet);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		toolbar.setNavigationOnClickListener(view -> finish());
		findViewById(R.id.llayout_freeze_fb).setOnClickListener(this);
		findViewById(R.id.tv_fb_exchange).setOnClickListener(this);
        mFcLayout.setOnClickListener(this);
		mDiamondTipIv.setOnClickListener(this);
		setUpViewPager();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llayout_freeze_fb) {
			if (StringUtil.isNotNull(mColdFbTip)) {
				if (null == dialog) {
					dialog = new CommonDialog(this);
				}
				dialog.setMessage(mColdFbTip);
				dialog.setPositiveListener(getString(R.string.app_iknow), v1 -> dialog.hideDialog());
				dialog.showDialog();
			}
		} else if (v.getId() == R.id.tv_fb_exchange) {
			Message message = new Message();
			message.url = WaquAPI.getInstance().HUOJING_RECHARGE;
			message.title = "火晶兑换";
			message.refer = getRefer();
			CommonWebviewActivity.invoke(this, message);
        } else if (v == mFcLayout) {
            mFcLayout.setVisibility(View.GONE);
            PrefsUtil.saveCommonBooleanPrefs("flag_guide_share_video", false);
		} else if (v == mDiamondTipIv && StringUtil.isNotNull(mScoreTip)) {
			if (null == dialog) {
				dialog = new CommonDialog(this);
			}
			dialog.setMessage(mScoreTip);
			dialog.setPositiveListener(getString(R.string.app_iknow), v1 -> dialog.hideDialog());
			dialog.showDialog();
		}
	}

	private void setUpViewPager() {
		mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		ArrayList<BaseFragment> fragmentList = new ArrayList<>();
		fragmentList.add(FbWalletFragment.getInstance(TYPE_INCOME));
		fragmentList.add(FbWalletFragment.getInstance(TYPE_OUTCOME));
		mPagerAdapter.setFragmentList(fragmentList);
		// Titles come from the resource array and must match the fragment order above.
		String[] pageTitles = getResources().getStringArray(R.array.tab_wallet);
		mPagerAdapter.setTitleList(Arrays.asList(pageTitles));
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager_user_wallet);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setForbidScroll(true);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The index check keeps the lookup inside the adapter's page count before the result is
		// forwarded.
		if (RESULT_OK == resultCode && mViewPager.getCurrentItem() < mPagerAdapter.getCount()) {
			mPagerAdapter.getItem(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@SuppressLint("MissingSuperCall")
    @Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 更新账户的余额
	 */
	public void updateBalance(IntegralRecordContent content) {
		// A null content leaves all balances and tips as they were.
		if (null != content) {
			this.mColdFbTip = content.coldTip;
			this.mScoreTip = content.scoreTip;
			mDiamondCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.totalScore));
			mActiveCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.activeScore));
			// The tip icon is hidden when no score tip exists, matching the click check in
			// onClick.
			if (StringUtil.isNull(mScoreTip)) {
				mDiamondTipIv.setVisibility(View.GONE);
			} else {
				mDiamondTipIv.setVisibility(View.VISIBLE);
			}
			// Zero and negative amounts are shown as "0" rather than formatted.
			if (content.freezeScore > 0) {
				mFreezeFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.freezeScore));
			} else {
				mFreezeFbCountTv.setText("0");
			}
			if (content.lockScore > 0) {
				mLockedFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.lockScore));
			} else {
				mLockedFbCountTv.setText("0");
			}
			if (content.expCardScore > 0) {
				mExperienceFbCountTv.setText(UIUtils.INSTANCE.getDouble2String(content.expCardScore));
			} else {
				mExperienceFbCountTv.setText("0");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the guide is visible, back dismisses it through its click handler, which also
		// saves the flag, and the screen stays open.
		if (mFcLayout.getVisibility() == View.VISIBLE) {
		    mFcLayout.performClick();
			return;
		}
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see com.belvilor.android.firebull.ui.abs.BaseActivity#getRefer()
	 */
	@Override
	public String getRefer() {
		return "fb_wallet";
	}
}
