/*
 * "My videos" grid list whose refer tag depends on the list type, and whose refreshData also
 * triggers the pull-refresh path.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 我的视频列表
 */
public class MineVideoListFragment extends BaseVideoGridListFragment {

    public static BaseVideoGridListFragment getInstance(String type, UserInfo anchor){
        MineVideoListFragment videoListFragment = new MineVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("extra_anchor", anchor);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    public String getFragmentRefer() {
        // "type_share" maps to "pmy_share" and "type_vote" to "pmy_praise". Any other value,
        // including null, maps to "pmy_pub".
        return "type_share".equals(mType) ? "pmy_share" : "type_vote".equals(mType) ? "pmy_praise" : "pmy_pub";
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The base refresh runs first, then onRefresh starts the actual reload.
        onRefresh();
    }
}
