/*
 * Shows a two-part live screen: a LiveRecHeaderView banner header on top of a HomeRecAdapter grid
 * of live recommendation cards, filled page by page from WaquAPI.LIVE_RECOMM_LIST. Load type 1
 * fetches the first page and replaces the list; type 2 appends the next page, starting from the
 * previous response's lastPos. Each request runs through a static LoadDataTask that holds the
 * fragment weakly and calls back into onPreExecute, onSuccess or onError only while the fragment
 * is still attached. mContent keeps the latest response and acts as the paging cursor, and
 * hasLoadData makes the first load happen only once. A floating enter layout opens
 * LiveAttendAnchorDialog and moves sideways as the list slides.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.dialog.LiveAttendAnchorDialog;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.extendview.LiveRecHeaderView;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.RippleDiffusionView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class HomeLiveFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener,
        View.OnClickListener, BullRecyclerView.OnSlideListener{

    public TextView mEmptyTipView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public HomeRecAdapter mAdapter;

    /**
     * Latest response, replaced on every success; its lastPos is the next page's start, and -1
     * there marks the end of the data.
     */
    public CardContent mContent;
    /**
     * Set by loadDataFirst so the header refresh and first-page request run only once.
     */
    public boolean hasLoadData;

    public LiveRecHeaderView mRecHeaderView;

    //主播申请进入
    public RelativeLayout mAttendEnterLayout;
    public LiveAttendAnchorDialog mAttendDialog;

    /**
     * The argument goes into the fragment's Bundle under "rseq"; nothing in this class reads it
     * back.
     */
    public static HomeLiveFragment getInstance(long rseq) {
        HomeLiveFragment fragment = new HomeLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_home_live;
    }

    @Override
    public void initView() {
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_home_live);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.rcv_home_live);
        mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_10,
                R.drawable.bg_divider_horizontal_tran_10,2);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnSlideListener(this);
        mRecHeaderView = new LiveRecHeaderView(mActivity);
        mAdapter = new HomeRecAdapter(getContext(), getFragmentRefer());

        mAttendEnterLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_live_attend);
        // The header must be added before the adapter is attached, so it sits above the first
        // card.
        mAdapter.addHeaderView(mRecHeaderView);
        mRecyclerView.setAdapter(mAdapter);
        mAttendEnterLayout.setOnClickListener(this);

        // 4 is the live tab
        int homeTab = PrefsUtil.getCommonIntPrefs("sp_last_home_tab", 3);
        if (homeTab == 4) {
            loadDataFirst();
        }

        RippleDiffusionView rippelView = (RippleDiffusionView) mRootView.findViewById(R.id.rdv_live_view);
        rippelView.setDuration(5000);
        rippelView.setSpeed(1000);
        rippelView.setStyle(Paint.Style.FILL);
        rippelView.setColor(Color.parseColor("#4DFFFFFF"));
        rippelView.setInterpolator(new LinearOutSlowInInterpolator());
        rippelView.start();
    }


    @Override
    public void onRefresh() {
        // Pull-down reloads the banners and the first page; the result replaces the whole list
        // rather than appending.
        mRecHeaderView.refreshData(1);
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Skipped when the last response ended paging (lastPos -1), when no response exists yet,
        // or when the list is empty, so load-more never runs ahead of a first page.
        if(mContent != null
                && mContent.lastPos != -1
                && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(mRecHeaderView != null) {
            mRecHeaderView.onResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(mRecHeaderView != null) {
            mRecHeaderView.onPause();
        }
    }

    /**
     * 触发首次加载数据
     */
    public void loadDataFirst() {
        if (hasLoadData) {
            return;
        }
        hasLoadData = true;
        mRecHeaderView.refreshData(1);
        initData();
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    /**
     * Holds the fragment through a WeakReference, so a pending request does not keep a closed
     * fragment alive; the load type travels with the task so callbacks know whether to replace or
     * append.
     */
    private static class LoadDataTask extends GsonRequestWrapper<CardContent> {
        public int mLoadType;
        public WeakReference<HomeLiveFragment> mOwner;

        private LoadDataTask(int loadType, HomeLiveFragment owner) {
            mLoadType = loadType;
            mOwner = new WeakReference<HomeLiveFragment>(owner);
        }

        @Override
        public String generalUrl() {
            HomeLiveFragment owner = mOwner.get();
            if (owner != null && !owner.isDetached()) {
                return owner.generalUrl(mLoadType);
            }
            return "";
        }

        @Override
        public void onPreExecute() {
            HomeLiveFragment owner = mOwner.get();
            if (owner != null && !owner.isDetached()) {
                owner.onPreExecute(mLoadType);
            }
        }

        @Override
        public void onSuccess(CardContent content) {
            HomeLiveFragment owner = mOwner.get();
            // Result handlers require isAdded rather than only not detached, so views are touched
            // only while the fragment is attached to its activity.
            if (owner != null && owner.isAdded()) {
                owner.onSuccess(mLoadType, content);
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {

        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            HomeLiveFragment owner = mOwner.get();
            if (owner != null && owner.isAdded()) {
                owner.onError(mLoadType);
            }
        }
    }

    private void onPreExecute(int loadType) {
        // A first-page load on an empty list replaces the grid with a loading message; with cards
        // already shown it only shows the refresh spinner. Load-more changes nothing here.
        if(loadType == 1 && mAdapter.getCount() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTipView.setVisibility(View.VISIBLE);
            mEmptyTipView.setText(R.string.load_video_data);
        } else if(loadType == 1 && mAdapter.getCount() > 0){
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void onSuccess(int loadType, CardContent content) {
        // Stored before any check, so an empty or failed page also becomes the cursor; if it is
        // null, onMore stops requesting.
        mContent = content;
        mRecyclerView.loadComplete();
        mEmptyTipView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        if(mContent != null && mContent.success && !CommonUtil.isEmpty(mContent.cards)) {
            if (loadType == 1) {
                mRecHeaderView.setBannerList(mContent.op);
                mAdapter.setList(mContent.cards);
                mAdapter.notifyAllChanged();
            } else {
                // The previous count is the insert position: with 30 cards shown and 30 more
                // arriving, positions 30 to 59 are announced as inserted.
                int lastSize = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(lastSize, mContent.cards.size());
            }
            // Passes true when lastPos is -1, telling the list that no more pages remain.
            mRecyclerView.updateLoadMoreStatus(mContent.lastPos==-1);
        } else {
            // An unusable first page clears the list but still shows banners when op has entries;
            // the error tip appears only when both are empty. On load-more the cards already shown
            // stay.
            if(loadType == 1) {
                mAdapter.clean();
                mAdapter.notifyAllChanged();
                if(mContent != null && !CommonUtil.isEmpty(mContent.op)) {
                    mRecHeaderView.setBannerList(mContent.op);
                } else {
                    showErrorTipView();
                }
            }
            mRecyclerView.setHideFooter();
        }
    }

    private void onError(int loadType) {
        // Existing cards are kept on failure; the error tip replaces the grid only when a
        // first-page load fails with nothing on screen.
        mRecyclerView.loadComplete();
        if(loadType == 1
                && mAdapter.getCount() == 0) {
            showErrorTipView();
        }
    }

    private void requestLoadData(int loadType) {
        // Each call creates and starts a new task; the task itself builds the URL through
        // generalUrl.
        LoadDataTask ldt = new LoadDataTask(loadType, this);
        ldt.start(CardContent.class);
    }

    private void showErrorTipView(){
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        // The message tells an empty result apart from having no network connection.
        if (NetworkUtil.isConnected(getContext())) {
            mEmptyTipView.setText(R.string.live_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    private String generalUrl(int loadType) {
        ParamBuilder builder = new ParamBuilder();
        // Page size is always 30; start is added only for load-more, e.g. a previous lastPos of 30
        // gives size=30 and start=30, while a first-page load omits start.
        builder.append("size", 30);
        if (mContent != null && loadType != 1) {
            builder.append("start", mContent.lastPos);
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_RECOMM_LIST);
    }

    @Override
    public void refreshData() {
        // Before the first load it just triggers loadDataFirst; afterwards it scrolls to the top
        // and does the same work as a pull-down.
        if (hasLoadData) {
            mRecyclerView.smoothScrollToPosition(0);
            onRefresh();
        } else {
            loadDataFirst();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mAttendEnterLayout){
            // The dialog is built on the first click and reused after that.
            if(mAttendDialog == null){
                mAttendDialog = new LiveAttendAnchorDialog(mActivity, getFragmentRefer());
            }
            mAttendDialog.showDialog();
            // Logged on every click, including repeats that reuse the dialog.
            Analytics.getInstance().event("btncli", "type:live_windown");
        }
    }

    @Override
    public void onSlide2Up() {
        if(mAttendEnterLayout!=null){
            // Sliding up shifts the enter layout 80dp along x; sliding down puts it back at 0.
            mAttendEnterLayout.setTranslationX(ScreenUtil.dip2px(mActivity,80));
        }
    }

    @Override
    public void onSlide2Down() {
        if(mAttendEnterLayout!=null){
            mAttendEnterLayout.setTranslationX(0);
        }
    }

    @Override
    public String getFragmentRefer() {
        // Passed to the adapter and the dialog as the referring page name.
        return "phome_live";
    }
}
