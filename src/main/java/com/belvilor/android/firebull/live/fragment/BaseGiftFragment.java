/*
 * Shared base for the gift pages of the live room's gift panel. It takes its page of gifts and its
 * category id from the fragment arguments. It switches between a loading bar, a refresh button and
 * an empty layout, and it updates or clears the items held by a LiveGiftAdapter. This class uses
 * the views and the adapter but never assigns them, so they must be set before the view methods
 * run. Click and backpack-refresh listeners are only stored through the two setters.
 */
package com.belvilor.android.firebull.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.live.adapter.LiveGiftAdapter;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;

public abstract class BaseGiftFragment extends BaseFragment {

    public ArrayList<LiveGift> mPageGiftList;
    public LinearLayout mEmptyLayout;
    public RelativeLayout mRefreshLayout;
    public TextView mRefreshBtn;
    public ProgressBar mRefreshProBar;
    public LiveGiftAdapter mAdapter;
    public AvLiveActivity mAvLiveActivity;
    /** 礼物分类ID */
    public String mTabId;
    public OnGiftClickListener mOnGiftClickListener;
    public OnRefreshBackpackListener mOnRefreshBackpackListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AvLiveActivity, because any other context makes this cast throw.
        mAvLiveActivity = (AvLiveActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The argument keys are pageGiftList and tabId; without arguments both fields stay
            // null.
            mPageGiftList = (ArrayList<LiveGift>) getArguments().getSerializable("pageGiftList");
            mTabId = getArguments().getString("tabId");
        }
    }

    private void showRefresh(boolean isLoading) {
        mRefreshLayout.setVisibility(View.VISIBLE);

        // Exactly one of the button and the progress bar is visible inside the refresh layout.
        if (isLoading) {
            mRefreshBtn.setVisibility(View.GONE);
            mRefreshProBar.setVisibility(View.VISIBLE);
        } else {
            mRefreshBtn.setVisibility(View.VISIBLE);
            mRefreshProBar.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        // The loading state is shown only while the page holds nothing but placeholder entries.
        if (!hasTrueGift()) {
            showRefresh(true);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    public void setEmptyView() {
        showRefresh(false);
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        // showRefresh(false) made the button visible, so it is hidden again here and the empty
        // layout is shown instead.
        mRefreshBtn.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    public boolean hasTrueGift() {
        // Entries whose giftId is "empty_gift" are placeholders, and an empty list returns false.
        for (LiveGift liveGift : mPageGiftList) {
            if (!"empty_gift".equals(liveGift.giftId)) {
                return true;
            }
        }
        return false;
    }

    public String getTabId() {
        return mTabId;
    }

    public interface OnGiftClickListener {

        void onGiftClickListener(BaseGiftFragment baseGiftFragment, LiveGift gift, boolean isClick);
    }

    public interface OnRefreshBackpackListener {

        void onRefreshBackpackListener();
    }

    public void setOnGiftClickListener(OnGiftClickListener onGiftClickListener) {
        this.mOnGiftClickListener = onGiftClickListener;
    }

    public void setOnRefreshBackpackListener(OnRefreshBackpackListener onRefresh) {
        this.mOnRefreshBackpackListener = onRefresh;
    }

    public void updateBackpackGift(LiveGift gift) {
        if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return;
        }
        // Gifts are matched by giftId and only the first match's count is copied; the list is
        // redrawn only when a match is found.
        for (LiveGift liveGift : mAdapter.getList()) {
            if (gift.giftId.equals(liveGift.giftId)) {
                liveGift.num = gift.num;
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void clearSelectGift() {
        // This is skipped before the root view exists or before the adapter is set.
        if (mRootView != null && mAdapter != null) {
            mAdapter.resetView();
        }
    }
}
