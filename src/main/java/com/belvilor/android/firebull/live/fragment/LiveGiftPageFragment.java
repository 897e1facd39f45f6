package com.belvilor.android.firebull.live.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.live.adapter.LiveGiftAdapter;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * One page of a gift panel tab: its gifts (LiveGiftBoardView pads a page to 8 with placeholders)
 * in two rows of four. A tap selects or clears a gift and tells the board; the backpack ("pack")
 * tab also shows its empty state and a refresh button for reloading the backpack.
 */
public class LiveGiftPageFragment extends BaseGiftFragment implements View.OnClickListener {

    public GridView mGridView;

    public static LiveGiftPageFragment getInstance(ArrayList<LiveGift> pageGiftList, String tabId) {
        LiveGiftPageFragment fragment = new LiveGiftPageFragment();
        fragment.setArguments(newArguments(pageGiftList, tabId));
        return fragment;
    }

    static Bundle newArguments(ArrayList<LiveGift> pageGiftList, String tabId) {
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("pageGiftList", pageGiftList);
        bundle.putString("tabId", tabId);
        return bundle;
    }

    /**
     * Gifts a row.
     */
    public int getColumnCount() {
        return 4;
    }

    /**
     * Rows a page; the adapter sizes the gift pictures by it.
     */
    public int getLineCount() {
        return 2;
    }

    /**
     * The page is built in code, so there is no layout to inflate.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; the base then only detaches the kept view and runs initData when visible.
        if (mRootView == null) {
            mRootView = createPageView(getActivity());
            initView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createPageView(Context context) {
        FrameLayout root = new FrameLayout(context);

        mGridView = new GridView(context);
        mGridView.setNumColumns(getColumnCount());
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        root.addView(mGridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyLayout = new LinearLayout(context);
        mEmptyLayout.setOrientation(LinearLayout.VERTICAL);
        mEmptyLayout.setGravity(Gravity.CENTER);
        TextView emptyTv = new TextView(context);
        emptyTv.setText("背包里还没有礼物");
        emptyTv.setTextColor(Color.parseColor("#99FFFFFF"));
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEmptyLayout.addView(emptyTv);
        mEmptyLayout.setVisibility(View.GONE);
        root.addView(mEmptyLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRefreshLayout = new RelativeLayout(context);
        mRefreshBtn = new TextView(context);
        mRefreshBtn.setText("点击刷新");
        mRefreshBtn.setTextColor(Color.WHITE);
        mRefreshBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = ScreenUtil.dip2px(context, 10);
        mRefreshBtn.setPadding(padding, padding, padding, padding);
        mRefreshBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRefreshLayout.addView(mRefreshBtn, btnParams);
        mRefreshProBar = new ProgressBar(context);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRefreshLayout.addView(mRefreshProBar, barParams);
        mRefreshLayout.setVisibility(View.GONE);
        root.addView(mRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Fills the grid with the page's gifts; a backpack page without a real gift shows its empty
     * state.
     */
    @Override
    public void initView() {
        mAdapter = new LiveGiftAdapter(getActivity(), mTabId);
        mAdapter.setLineNum(getLineCount());
        mAdapter.setAbsView(mGridView);
        mAdapter.setOnItemClickListener((adapter, currentGift) -> {
            if (mOnGiftClickListener != null) {
                mOnGiftClickListener.onGiftClickListener(LiveGiftPageFragment.this, currentGift, isBackpack());
            }
        });
        mGridView.setAdapter(mAdapter);
        if (mPageGiftList != null) {
            mAdapter.setList(mPageGiftList);
            mAdapter.notifyDataSetChanged();
            if (isBackpack() && !hasTrueGift()) {
                setEmptyView();
            }
        }
    }

    /**
     * The gifts come with the page, so there is nothing to load.
     */
    @Override
    public void initData() {
    }

    public boolean isBackpack() {
        return "pack".equals(mTabId);
    }

    @Override
    public String getFragmentRefer() {
        return "live_gift_page";
    }

    /**
     * The refresh button reloads the backpack; the page shows its loading state meanwhile.
     */
    @Override
    public void onClick(View v) {
        if (v == mRefreshBtn) {
            showLoading();
            if (mOnRefreshBackpackListener != null) {
                mOnRefreshBackpackListener.onRefreshBackpackListener();
            }
        }
    }
}
