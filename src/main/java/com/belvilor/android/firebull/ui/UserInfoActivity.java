/*
 * Shows a user's profile page. A static invoke packs a UserInfo, and optionally an info string,
 * into the Intent. onCreate reads them, attaches the profile fragment and starts a UserInfoTask
 * for that uid. Whichever of onResume or a successful load runs first fills the fragment fully,
 * guarded by hasLoad; later calls only refresh its header and title.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.task.UserInfoTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.fragments.UserCenterFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 用户中心页
 * 
 */
public class UserInfoActivity extends BaseActivity implements UserInfoTask.LoadUserInfoListener{

	public UserCenterFragment mUserFragment;
	public UserInfo mUserInfo;
	public boolean hasLoad = false;
	public String mInfo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_info);

		fullScreenWithText();
		initView();
		// Must run after initView, which sets mUserInfo from the Intent.
		new UserInfoTask().start(mUserInfo.uid, this);
	}

	private void initView() {
		mInfo = getIntent().getStringExtra("info");
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("extra_anchor");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		mUserFragment = (UserCenterFragment) fm.findFragmentById(R.id.flayout_user_info);
		// Reuses a fragment already in the container, such as after recreation, instead of adding
		// a second one.
		if (mUserFragment == null) {
			mUserFragment = UserCenterFragment.getInstance();

			transaction.add(R.id.flayout_user_info, mUserFragment);
		}
		try {
			transaction.commit();
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	public static void invoke(Context context, UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}

		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("extra_anchor", userInfo);
		context.startActivity(intent);
	}

	public static void invoke(Context context, UserInfo userInfo, String info) {
		if (userInfo == null) {
			return;
		}

		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("extra_anchor", userInfo);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}

	@Override
	public void loadUserInfoSuccess(UserInfo userJson) {

		// The task can report back after the activity has closed, so nothing is updated then.
		if (isFinishing()) {
			return;
		}
		if (isDestroyed()) {
			return;
		}
        mUserInfo = userJson;
		// hasLoad is shared with onResume. For example, if onResume runs first with the Intent's
		// UserInfo, the loaded result then updates only the header and title.
		if(!hasLoad){
			hasLoad = true;
			mUserFragment.updateUserData(mUserInfo,false);
		}else {
			mUserFragment.updateHeaderAndTitle(mUserInfo);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A null mSourceRefer is logged as an empty source.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "info:" + mInfo, "source:" + (mSourceRefer == null ? "" : mSourceRefer));
		if(!hasLoad){
			hasLoad = true;
			mUserFragment.updateUserData(mUserInfo,false);

		}
	}

	@Override
	public String getRefer() {
		return "puser_o";
	}
}
