/*
 * Shows a panel of top-supporter rankings for a live room, with three tab headers. The ticket and
 * flame tabs each host a TopSupportersWebViewFragment. getInstance packs the Live and a ranking
 * type into the arguments, and onCreate reads them back. initView then adds both child fragments,
 * shows the ticket one and wires the tab and dismiss clicks. mTabIndex is the state that
 * updateTabIndex, updateTopText and onClick share: a tab switch shows the new child, hides the old
 * one, moves the indicator views and asks the new child to reload. changeState swaps the ranking
 * type and returns to the ticket tab.
 */
package com.belvilor.android.firebull.live.wq.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.fragment.TopSupportersWebViewFragment;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

public class OnLineTopFragment extends BaseFragment implements View.OnClickListener {

    public static final String TYPE_TICKET = "type_ticket";
    public static final String TYPE_FLAME = "type_flame";
    public Live mLive;

    public static final int TAB_TOP_TICKET = 0;
    public static final int TAB_TOP_FLAME = 1;
    public static final int TAB_TOP_FB = 2;
    /**
     * Index of the visible tab. It starts at 0, so the first updateTabIndex(TAB_TOP_TICKET) in
     * initView commits no transaction and only sets the indicator views.
     */
    public int mTabIndex = 0;
    public RelativeLayout mTopTicketRl, mTopFlameRl, mTopFbRl;
    public View mTicketView, mFlameView, mFbView;
    /**
     * Child ranking fragments, stored at TAB_TOP_TICKET and TAB_TOP_FLAME. They are built in
     * initView, so onClick and changeState rely on initView having run first.
     */
    public TopSupportersWebViewFragment[] mFragments;
    /**
     * Ranking type handed to each child when it is created and on every refreshData call.
     * changeState replaces it.
     */
    public String mTopType;

    /**
     * Stores the Live under "extra_live" and the type under "type". onCreate reads back these same
     * keys, so both sides must change together.
     */
    public static OnLineTopFragment getInstance(Live live, String topType) {
        OnLineTopFragment onLineTopFragment = new OnLineTopFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("extra_live", live);
        bundle.putString("type", topType);
        onLineTopFragment.setArguments(bundle);
        return onLineTopFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mLive and mTopType stay null and are passed as null into the child
        // fragments.
        if (getArguments() != null) {
            mTopType = getArguments().getString("type");
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
    }

    @Override
    public String getFragmentRefer() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_online_top_view;
    }

    @Override
    public void initView() {
        mTopTicketRl = mRootView.findViewById(R.id.rl_toplist_ticket);
        mTopFlameRl = mRootView.findViewById(R.id.rl_toplist_flame);
        mTopFbRl = mRootView.findViewById(R.id.rl_toplist_fb);
        mTicketView = mRootView.findViewById(R.id.view_ticket);
        mFlameView = mRootView.findViewById(R.id.view_flame);
        mFbView = mRootView.findViewById(R.id.view_fb);
        // The children go into the activity's fragment manager, not a child manager of this
        // fragment, in the containers R.id.fragment_online and R.id.fragment_fire_list.
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mFragments = new TopSupportersWebViewFragment[2];
        mFragments[TAB_TOP_TICKET] = TopSupportersWebViewFragment.getInstance(mLive, TAB_TOP_TICKET, mTopType);
        mFragments[TAB_TOP_FLAME] = TopSupportersWebViewFragment.getInstance(mLive, TAB_TOP_FLAME, mTopType);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_online, mFragments[TAB_TOP_TICKET]);
        transaction.add(R.id.fragment_fire_list, mFragments[TAB_TOP_FLAME]);
        // Ticket starts shown and flame hidden, which matches the initial mTabIndex of 0.
        // commitAllowingStateLoss lets this commit run after the activity has saved its state,
        // though the change can then be lost on restore.
        transaction.show(mFragments[TAB_TOP_TICKET]);
        transaction.hide(mFragments[TAB_TOP_FLAME]);
        transaction.commitAllowingStateLoss();

        // mTabIndex is already 0 here, so this call only sets the indicator views.
        updateTabIndex(TAB_TOP_TICKET);

        mRootView.findViewById(R.id.cancle_area).setOnClickListener(this);
        mTopTicketRl.setOnClickListener(this);
        mTopFlameRl.setOnClickListener(this);
        mTopFbRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * Shows the child for tabIndex and hides the child for the current mTabIndex in one
     * transaction, then records the new index and refreshes the indicators. Choosing the current
     * tab skips the transaction. Example: going from flame (1) to ticket (0) shows fragment 0, and
     * the hide branch picks fragment 1.
     */
    private void updateTabIndex(int tabIndex) {
        if (tabIndex != mTabIndex) {
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            switch (tabIndex) {
                case TAB_TOP_TICKET:
                    transaction.show(mFragments[TAB_TOP_TICKET]);
                    break;
                case TAB_TOP_FLAME:
                    transaction.show(mFragments[TAB_TOP_FLAME]);
                    break;
                case TAB_TOP_FB:
                    transaction.show(mFragments[TAB_TOP_FB]);
                    break;
            }

            // The hide step keys on the old index. Any value other than flame or FB falls to the
            // else branch and hides the ticket child.
            if (mTabIndex == TAB_TOP_FLAME) {
                transaction.hide(mFragments[TAB_TOP_FLAME]);
            } else if (mTabIndex == TAB_TOP_FB) {
                transaction.hide(mFragments[TAB_TOP_FB]);
            } else {
                transaction.hide(mFragments[TAB_TOP_TICKET]);
            }
            transaction.commitAllowingStateLoss();
        }
        // Assigned after the transaction because the hide branch above still needs the old index.
        mTabIndex = tabIndex;
        updateTopText();
    }

    /**
     * Makes exactly one of the three indicator views visible for mTabIndex. An index outside the
     * three constants changes nothing.
     */
    private void updateTopText() {
        switch (mTabIndex) {
            case TAB_TOP_TICKET:
                mTicketView.setVisibility(View.VISIBLE);
                mFlameView.setVisibility(View.GONE);
                mFbView.setVisibility(View.GONE);
                break;
            case TAB_TOP_FLAME:
                mTicketView.setVisibility(View.GONE);
                mFlameView.setVisibility(View.VISIBLE);
                mFbView.setVisibility(View.GONE);
                break;
            case TAB_TOP_FB:
                mTicketView.setVisibility(View.GONE);
                mFlameView.setVisibility(View.GONE);
                mFbView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab branch returns early when that tab is already current, so no reload and no
        // analytics event happen. Otherwise it switches tabs, reloads the newly shown child with
        // the current type, and logs a "btncli" event tagged with that tab.
        if (v == mTopTicketRl) {
            if (mTabIndex == TAB_TOP_TICKET) {
                return;
            }
            updateTabIndex(TAB_TOP_TICKET);
            mFragments[mTabIndex].refreshData(mTabIndex, mTopType);
            Analytics.getInstance().event("btncli", "type:ft_list");
        } else if (v == mTopFlameRl) {
            if (mTabIndex == TAB_TOP_FLAME) {
                return;
            }
            updateTabIndex(TAB_TOP_FLAME);
            mFragments[mTabIndex].refreshData(mTabIndex, mTopType);
            Analytics.getInstance().event("btncli", "type:fire_list");
        } else if (v == mTopFbRl) {
            if (mTabIndex == TAB_TOP_FB) {
                return;
            }
            updateTabIndex(TAB_TOP_FB);
            mFragments[mTabIndex].refreshData(mTabIndex, mTopType);
            Analytics.getInstance().event("btncli", "type:fb_list");
        } else if (v.getId() == R.id.cancle_area) {
            // The cast requires the host activity to be an AvLiveActivity. It asks that activity's
            // live hall fragment to hide this panel, and skips this when the activity is null,
            // finishing, or has no hall fragment.
            if (mActivity != null && !mActivity.isFinishing()) {
                if (((AvLiveActivity)mActivity).getLiveHallFragment() != null) {
                    ((AvLiveActivity)mActivity).getLiveHallFragment().hideOnlineTopFragment();
                }
            }
        }
    }

    /**
     * A type that StringUtil.isNull rejects is ignored. Otherwise the type is stored, the ticket
     * tab is selected, and the ticket child reloads with the new type. Unlike a tab click, the
     * reload runs even when the ticket tab was already showing.
     */
    public void changeState(String type) {
        if (StringUtil.isNull(type)) {
            return;
        }
        mTopType = type;
        updateTabIndex(TAB_TOP_TICKET);
        mFragments[mTabIndex].refreshData(mTabIndex, mTopType);
    }
}
