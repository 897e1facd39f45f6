/*
 * Shows a paged list of wallet records for the signed-in user, fetched from the income endpoint
 * when the type argument is 0 and from the expense endpoint otherwise. The type is read from the
 * arguments in onCreate. Every load goes through requestLoadData, which starts a LoadDataTask: the
 * first load, a pull-down refresh, an OK result for request code 152, and load more. That task
 * builds the GET URL and toggles the list and the empty tip around the request. On success it
 * replaces or appends adapter items, using the response's lastPos as the paging cursor for the
 * next page, and on a first load it also updates the host activity's balance.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.WalletContent;
import com.belvilor.android.firebull.ui.IncomeTicketWalletActivity;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class IncomeTicketWalletFragment extends BaseFragment  implements BullRecyclerView.OnPullDownListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public TextView mEmptyTipView;

    public HomeRecAdapter mAdapter;
    public int mType;
    public UserInfo mUserInfo;
    public WalletContent mContent;

    /**
     * Passes the type through the fragment arguments so that onCreate can read it back into mType;
     * 0 selects income, any other value selects expense.
     */
    public static IncomeTicketWalletFragment getInstance(int type) {
        IncomeTicketWalletFragment fragment = new IncomeTicketWalletFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if(b != null){
            mType = b.getInt("type");
        }
        // Captured once here; if no user is logged in at this point, requestLoadData ignores every
        // later load, including refreshes.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipeLayout);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = mRootView.findViewById(R.id.tv_empty_tip);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        // The fragment itself receives both the pull-down refresh (onRefresh) and the load-more
        // (onMore) callbacks.
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {

        requestLoadData(LoadDataTask.TYPE_LOAD_FIRST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 152) {
            requestLoadData(LoadDataTask.TYPE_LOAD_FIRST);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(LoadDataTask.TYPE_LOAD_FIRST);
    }

    @Override
    public void onMore() {
        // Loads another page only after a response has arrived, the server reported more data
        // (lastPos not -1) and the list already shows items, so reaching the end of an empty or
        // finished list does nothing.
        if(mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0){
            requestLoadData(LoadDataTask.TYPE_LOAD_MORE);
        }
    }

    private void requestLoadData(int type){
        if(mUserInfo == null){
            return;
        }
        new LoadDataTask(type).start();
    }

    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {

        private static final int TYPE_LOAD_FIRST = 1;
        private static final int TYPE_LOAD_MORE = 2;
        /**
         * Decides whether the response replaces the list (first load) or is appended to it (load
         * more).
         */
        public int mLoadType = 1;

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        public void start() {
            start(WalletContent.class);
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 30);
            params.append("type", "FTI");
            // A first load or refresh omits start so the server returns from the beginning; a load
            // more continues from the previous response's lastPos, for example lastPos 30 gives
            // start=30 with size 30.
            if(mContent != null && mLoadType != TYPE_LOAD_FIRST){
                params.append("start", mContent.lastPos);
            }
            String path = mType == 0 ? WaquAPI.getInstance().WALLET_INCOME :
                    WaquAPI.getInstance().WALLET_EXPENSE ;
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), path);
        }

        @Override
        public void onPreExecute() {
            // Only while the list is still empty does a first load show the empty tip up front; a
            // refresh of a populated list keeps the items visible.
            if (mLoadType == TYPE_LOAD_FIRST && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(WalletContent content) {
            // Stored before any check, so a null or failed response also clears the paging cursor
            // and onMore stops requesting further pages.
            mContent = content;
            mRecyclerView.loadComplete();
            // The tip is hidden here and shown again by setErrorTip if nothing usable arrives; the
            // balance update that follows runs only for first loads and casts mActivity, so the
            // fragment must be hosted by IncomeTicketWalletActivity.
            mEmptyTipView.setVisibility(View.GONE);
            //更新余额
            if(content != null && mLoadType == TYPE_LOAD_FIRST){
                ((IncomeTicketWalletActivity) mActivity).updateBalance(content);
            }
            // A null, unsuccessful or empty response shows the error tip only if nothing is listed
            // yet, and hides the footer either way.
            if (mContent == null || !mContent.success || CommonUtil.isEmpty(mContent.cards)) {
                if (mLoadType == TYPE_LOAD_FIRST && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
                return;
            }
            //更新数据
            mRecyclerView.setVisibility(View.VISIBLE);

            if (mLoadType == TYPE_LOAD_FIRST) {
                // A first load or refresh drops the previous pages before the new cards are added.
                mAdapter.clean();
                mAdapter.notifyAllChanged();
            }
            // The size before adding is the insert position, e.g. 30 cards shown plus 30 received
            // notifies 30 items inserted at index 30.
            int currentSize = mAdapter.getCount();
            mAdapter.addAll(mContent.cards);
            mAdapter.notifyRangeInserted(currentSize, mContent.cards.size());
            // lastPos -1 marks the final page and is passed as the no-more-data flag.
            mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
        }

        @Override
        public void onError(int errorCode, VolleyError arg1) {
            mRecyclerView.loadComplete();
            // Failures on an empty first load go to the full-screen tip; otherwise existing items
            // stay and a toast tells a missing network apart from a service error.
            if (mLoadType == TYPE_LOAD_FIRST && mAdapter.getCount() == 0) {
                setErrorTip();
                return;
            }
            if (NetworkUtil.isConnected(mActivity)) {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
            }
        }

        @Override
        public void onAuthFailure(int error) {
            mRecyclerView.loadComplete();
            // A 403 logs the user out, yet the code below still shows the tip or toast like any
            // other failure.
            if(error == 403){
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            if (mLoadType == TYPE_LOAD_FIRST && mAdapter.getCount() == 0) {
                setErrorTip();
                return;
            }
            if (NetworkUtil.isConnected(mActivity)) {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
            }
        }
    }

    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        // Without a connection the tip names the network problem; with one it gives the empty-data
        // text for income or expense.
        if(NetworkUtil.isConnected(mActivity)){
            if(mType == 0){
                mEmptyTipView.setText(R.string.wallet_no_income_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_out_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    @Override
    public String getFragmentRefer() {
        // Depends on mType, so it must run after onCreate has read the arguments; initView passes
        // it to the adapter and a 403 passes it to logout.
        String refer = "fti_income";
        if(mType != 0){
            refer = "fti_expose";
        }
        return refer;
    }
}
