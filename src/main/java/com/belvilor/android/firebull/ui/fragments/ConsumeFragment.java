/*
 * Shows a paged list of FT wallet records. It reads recharge records when the type argument is 0
 * and expense records otherwise. Every load goes through requestLoadData, which starts a
 * LoadDataTask; its GET URL carries size 30, type FT and, for appending loads, the previous
 * response's lastPos as start. Each response is kept in mContent, which gates further paging. Type
 * 1 loads empty the adapter before filling it, other loads append, and failures show either the
 * empty-state tip or a short toast.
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
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import org.apache.http.HttpStatus;

/**
 * 火石充值/消费记录
 *
 * @ClassName: ConsumeFragment
 */
public class ConsumeFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener {

    /**
     * 0 selects recharge records and the "ft_recharge" refer, any other value expense records;
     * stays 0 when the fragment has no arguments.
     */
    public int mType;
    public HomeRecAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public TextView mEmptyTipView;
    /**
     * Last response received, null or failed ones included; its lastPos sets the next start
     * parameter and whether onMore pages further.
     */
    public WalletContent mContent;
    /**
     * Captured once in onCreate; while it is null requestLoadData starts nothing, so the list
     * never loads.
     */
    public UserInfo mUserInfo;


    public static ConsumeFragment getInstance(int type) {
        ConsumeFragment fragment = new ConsumeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        // Must exist before any load, because the task callbacks read its count to tell a first
        // load into an empty list from a later one.
        mAdapter = new HomeRecAdapter(mActivity, getFragmentRefer());
        mEmptyTipView = (TextView) mRootView.findViewById(R.id.tv_empty_tip);

        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public String getFragmentRefer() {
        return mType == 0 ? "ft_recharge" : "ft_consume";
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Skipped before any response, after a response with lastPos -1, or while the list is
        // empty, where only a refresh can load.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    /**
     * All tasks write the same outer fields, so a refresh and a paging request in flight together
     * both update mContent and the adapter.
     */
    private class LoadDataTask extends GsonRequestWrapper<WalletContent> {
        // 1: load from top, otherwise append after mContent.lastPos
        public int mLoadType = 1;

        private LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public void onPreExecute() {
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTipView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("size", 30);
            params.append("type", "FT");
            // Only appending loads send start, so type 1 always asks for the first page; after a
            // response with lastPos 30, a type 2 load requests 30 records from start 30.
            if (mContent != null && mLoadType != 1) {
                params.append("start", mContent.lastPos);
            }
            String url = mType == 0 ? WaquAPI.getInstance().RECHARGE_INCOME : WaquAPI.getInstance().WALLET_EXPENSE;
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), url);
        }

        public void start() {
            super.start(WalletContent.class);
        }

        @Override
        public void onSuccess(WalletContent content) {
            // Stored before validation, so an empty or failed response still replaces the paging
            // position.
            mContent = content;
            mRecyclerView.loadComplete();
            mEmptyTipView.setVisibility(View.GONE);

            // Null, unsuccessful or empty responses end paging by hiding the footer; the error tip
            // replaces the list only when nothing is shown yet.
            if (mContent == null || !mContent.success || CommonUtil.isEmpty(mContent.cards)) {
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    setErrorTip();
                }
                mRecyclerView.setHideFooter();
                return;
            }

            mRecyclerView.setVisibility(View.VISIBLE);

            // A refresh clears old rows first, so the insert below starts at position 0.
            if (mLoadType == 1) {
                mAdapter.clean();
                mAdapter.notifyAllChanged();
            }

            // Inserts only the new range: with 30 rows shown and 30 cards returned, positions 30
            // to 59 are announced.
            int start = mAdapter.getCount();
            mAdapter.addAll(mContent.cards);
            mAdapter.notifyRangeInserted(start, mContent.cards.size());

            mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
        }

        @Override
        public void onAuthFailure(int errorType) {
            mRecyclerView.loadComplete();
            // HTTP 403 also logs the user out under this fragment's refer tag; the feedback below
            // still runs.
            if (errorType == HttpStatus.SC_FORBIDDEN) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            // With nothing on screen the tip view reports the failure; otherwise rows stay and a
            // toast names a service or network error.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity,R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity,R.string.no_net_error);
                }
            }
        }

        @Override
        public void onError(int errorType, VolleyError error) {
            mRecyclerView.loadComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                setErrorTip();
            } else {
                if (NetworkUtil.isConnected(mActivity)) {
                    UIUtils.INSTANCE.showShortMessage(mActivity,R.string.ali_service_error);
                } else {
                    UIUtils.INSTANCE.showShortMessage(mActivity,R.string.no_net_error);
                }
            }
        }
    }

    /**
     * Connectivity is checked first: offline always shows the no-network text, online the text
     * depends on the record type.
     */
    private void setErrorTip() {
        mRecyclerView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isConnected(mActivity)) {
            if (mType == 0) {
                mEmptyTipView.setText(R.string.wallet_no_recharge_data);
            } else {
                mEmptyTipView.setText(R.string.wallet_no_consume_data);
            }
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Reloads from the top only for request code 152 returning RESULT_OK.
            if (requestCode == 152) {
                requestLoadData(1);
            }
        }
    }

    private void requestLoadData(int loadType) {
        if (mUserInfo == null) {
            return;
        }
        new LoadDataTask(loadType).start();
    }
}
