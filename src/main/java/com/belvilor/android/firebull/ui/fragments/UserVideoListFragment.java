/*
 * A video grid fragment created with a type and a user in its arguments; the type only picks the
 * refer string reported for this list.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.UserInfo;

public class UserVideoListFragment extends BaseVideoGridListFragment {

	public static BaseVideoGridListFragment getInstance(String type, UserInfo userInfo) {
		UserVideoListFragment userVideoListFragment = new UserVideoListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("extra_anchor", userInfo);
		userVideoListFragment.setArguments(bundle);
		return userVideoListFragment;
	}

	@Override
	public String getFragmentRefer() {
		// Unknown or null types fall back to "puser_pub".
		if("type_share".equals(mType)) {
			return "puser_share";
		}else if("type_vote".equals(mType)) {
			return "puser_praise";
		}else if("type_like".equals(mType)) {
			return "puser_like";
		}
		return "puser_pub";
	}

}
