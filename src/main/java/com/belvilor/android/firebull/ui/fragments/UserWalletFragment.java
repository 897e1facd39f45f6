/*
 * Paged wallet history for the current session user, listing income when the type is 0 and
 * expenses otherwise. Every load runs a LoadDataTask with load type 1 or 2. Type 1 (first page or
 * refresh) sends no start offset, clears the adapter and pushes the balance to the host
 * UserWalletActivity. Type 2 (next page) starts at the previous response's lastPos and appends.
 * mContent keeps the latest response, and a lastPos of -1 means there are no further pages. An
 * empty or failed first load shows a tip in place of the list.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.WalletContent;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import android.support.annotation.Nullable;
import com.android.volley.VolleyError;

public class UserWalletFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BullRecyclerView mRecyclerView;
    private HomeRecAdapter mAdapter;
    private TextView mEmptyTipView;
    /**
     * 0 selects income URLs, texts and refer; every other value is treated as expense.
     */
    private int mType; // {收入明细，支出明细}
    private UserInfo mUserInfo;
    private WalletContent mContent;

    public static UserWalletFragment getInstance(int type) {
        UserWalletFragment fragment = new UserWalletFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getFragmentRefer() {
        return mType == 0 ? "wallet_income" : "wallet_expose";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }
        // The user is captured once at creation. If it is null, requestLoadData never starts a
        // request.
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initData() {
        // 请求加载数据
        requestLoadData(1);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        // This fragment is the pull listener: onRefresh reloads page one and onMore requests the
        // next page.
        mRecyclerView.setOnLoadMoreListener(this);

    }

    private void requestLoadData(int type) {
        if (mUserInfo != null) {
            new LoadDataTask(type).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Returning OK from request code 152 reloads the first page.
                case 152:
                    requestLoadData(1);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Paging needs a previous response whose lastPos is not -1 and a non-empty list. Otherwise
        // the call is ignored.
        if(mContent != null && mContent.lastPos != -1){
            if(mAdapter.getCount() > 0){
                requestLoadData(2);
            }
        }
    }

    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        // The text depends first on connectivity, then on the list type.
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                mEmptyTipView.setText(R.string.wallet_no_income_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_out_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    class LoadDataTask extends GsonRequestWrapper<WalletContent> {
        private int mLoadType;

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        public void start() {
            start(WalletContent.class);
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 10);
            // Page size is always 10, and start is added only for paging loads that have a
            // previous response. For example, lastPos 20 gives size=10&start=20; a refresh sends
            // size only.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }

            String url;
            if (mType == 0) {
                url = WaquAPI.getInstance().WALLET_INCOME;
            } else {
                url = WaquAPI.getInstance().WALLET_EXPENSE;
            }

            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), url);
        }

        @Override
        public void onPreExecute() {
            // On a first load into an empty list, the spinner is stopped and the tip view replaces
            // the list before the response arrives.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAuthFailure(int i) {
        }

        @Override
        public void onError(int i, VolleyError requestError) {
            // Paging is always marked complete first. A failing first load into an empty list
            // shows the tip. Otherwise the current rows stay and a toast names either a service or
            // a network problem.
            mRecyclerView.loadComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.no_net_error);
                }
            }

        }

        @Override
        public void onSuccess(WalletContent content) {
            // The response is stored even when null or unsuccessful. That clears mContent, so
            // onMore stays idle until a later successful load.
            mContent = content;
            mRecyclerView.loadComplete();
            mEmptyTipView.setVisibility(View.GONE);
            // A null, unsuccessful or card-less response hides the footer. The tip appears only
            // when this was a first load into an empty list.
            if (mContent == null || !mContent.success || CommonUtil.isEmpty(mContent.cards)) {
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                // A first-page load assumes the host is UserWalletActivity for the balance update,
                // and empties the adapter before the new cards are added.
                if (mLoadType == 1) {
                    ((UserWalletActivity) mActivity).updateBalance(content.balance);
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                // The insert range starts at the old count. For example, 10 rows plus 10 new cards
                // notify an insert at 10 of 10 items.
                int start = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(start, mContent.cards.size());
                // A lastPos of -1 tells the recycler view that no more pages remain.
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            }
        }

    }

}
