/*
 * Shows a grid of products matching a search keyword from one source at a time, with two tabs
 * switching between "pdd" and "jd". The keyword arrives in the arguments, survives recreation
 * through the saved state, and is replaced through checkoutKeyWords, while onClick changes the
 * source. Both kinds of change clear the adapter and start a type 1 LoadDataTask, which fetches
 * the first page and replaces the rows. A type 2 task sends mContent.lastPos as the start cursor
 * and appends, and a lastPos of -1 in the last response ends paging and hides the footer.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.SearchResultActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class SearchProductFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<Product>, View.OnClickListener {
    public TextView mSourceJdTv;
    public TextView mSourcePDDTv;
    public BullRecyclerView mRecyclerView;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    /**
     * Last response received. Its lastPos drives both paging in onMore and the footer in
     * setFooter.
     */
    public ProductContent mContent;
    //搜索关键字
    public String mKeyWord;
    /**
     * Defaults to "pdd" to match the tab that initView marks as selected. The value is sent as the
     * "sources" parameter.
     */
    public String mSource="pdd";

    public static SearchProductFragment getInstance(String keyWord) {
        SearchProductFragment fragment = new SearchProductFragment();
        Bundle args = new Bundle();
        args.putString("keyWord",keyWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_product_list;
    }

    @Override
    public void initView() {
        mSourceJdTv=(TextView) mRootView.findViewById(R.id.tv_product_source_jd);
        mSourcePDDTv=(TextView) mRootView.findViewById(R.id.tv_product_source_pdd);
        mSourcePDDTv.setSelected(true);
        // Kept only as a local, since the recycler view owns the refresh layout after
        // setSwipeRefreshLayout.
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swiprefresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mAdapter = new SimpleRecAdapter(mActivity, 37, mActivity.getRefer());
        mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_10, R.drawable.bg_divider_horizontal_tran_10, 2);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);

        mSourceJdTv.setOnClickListener(this);
        mSourcePDDTv.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);

        mRecyclerView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void initData() {
        // Loads only when the activity's current keyword equals the one this fragment holds. If
        // they differ, nothing is fetched here.
        String keyWord = ((SearchResultActivity)mActivity).getKeyword();
        if(!keyWord.equals(mKeyWord)){
            return;
        }
        new LoadDataTask(1).start();
    }

    public void checkoutKeyWords(String keyWord) {
        // Repeating the same keyword does nothing. A new keyword is always stored, but it is
        // fetched right away only once the visible-hint load has happened; otherwise the stored
        // value is what a later load sends.
        if(keyWord.equals(mKeyWord)){
            return;
        }
        mKeyWord=keyWord;
        if (isSetVisibleHintLoaded) {
            if (mAdapter != null) {
                mAdapter.clean();
                mAdapter.notifyAllChanged();
            }
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so it neither clears the list
        // nor reloads. Any view other than the two tabs is ignored.
        if(v==mSourceJdTv){
            if(mSourceJdTv.isSelected()){
                return;
            }
            mSource="jd";
            mSourceJdTv.setSelected(true);
            mSourcePDDTv.setSelected(false);
            mSourceJdTv.setTextColor(mActivity.getResources().getColor(R.color.white));
            mSourcePDDTv.setTextColor(mActivity.getResources().getColor(R.color.color_99));
        }else if(v==mSourcePDDTv){
            if(mSourcePDDTv.isSelected()){
                return;
            }
            mSource="pdd";
            mSourcePDDTv.setSelected(true);
            mSourceJdTv.setSelected(false);
            mSourceJdTv.setTextColor(mActivity.getResources().getColor(R.color.color_99));
            mSourcePDDTv.setTextColor(mActivity.getResources().getColor(R.color.white));
        }else{
            return;
        }
        // The old source's rows are cleared before the reload, so the type 1 task sees an empty
        // adapter and shows the loading state instead of stale products.
        if (mAdapter != null) {
            mAdapter.clean();
            mAdapter.notifyAllChanged();
        }
        onRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if(arg!=null){
            mKeyWord=arg.getString("keyWord");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved keyword takes priority over the one from the arguments, so a keyword set
            // through checkoutKeyWords outlives recreation.
            mKeyWord = savedInstanceState.getString("keyWord");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyWord",mKeyWord);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onError() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onMore() {
        // Asks for the next page only when a previous response exists, its lastPos is not -1, and
        // rows are already shown.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            new LoadDataTask(2).start();
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onItemClick(Product product, int position) {
        Message msg = new Message();
        // The detail URL comes from the product itself, built with the current user's uid.
        msg.url = product.getDetailUrl(Session.getInstance().getCurUserInfo().uid);
        msg.refer = "pcwv";
        msg.source = mActivity.getRefer();
        CommonWebviewActivity.invoke(getContext(), msg);
        Analytics.getInstance().event("btncli", "refer:" + mActivity.getRefer(), "type:good_detail", "uinfo:good_id!" + product.goodId + "#uid!" + Session.getInstance().getCurUserInfo().uid);
    }

    private class LoadDataTask extends GsonRequestWrapper<ProductContent> {

        public int mLoadType;

        public void start() {
            start(ProductContent.class);
        }

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 10);
            // A type 1 load never sends "start", so switching keyword or source always restarts
            // from the first page.
            if (mContent != null&&mLoadType!= 1) {
                builder.append("start", mContent.lastPos);
            }
            builder.append("kw", mKeyWord);
            builder.append("sources",mSource);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().PRODUCT_LIST);
        }

        @Override
        public void onSuccess(ProductContent content) {
            // The response replaces mContent first, so a null reply also clears the paging cursor
            // that onMore checks.
            mContent = content;
            mRecyclerView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getFragmentRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.goodsInfoWrappers)) {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.goodsInfoWrappers);
                    mAdapter.notifyAllChanged();
                } else {
                    // The count is read before addAll, so only the new rows are announced. For
                    // example, with 10 rows shown and 10 arriving, the insert covers positions 10
                    // to 19.
                    int startIndex = mAdapter.getCount();
                    mAdapter.addAll(mContent.goodsInfoWrappers);
                    mAdapter.notifyRangeInserted(startIndex, mContent.goodsInfoWrappers.size());
                }
                setFooter();
            } else {
                // This branch covers both a null response and an empty list. On a later page it
                // only hides the footer and keeps the shown rows.
                setEmptyView();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            mRecyclerView.setHideFooter();
            // Status 3 is replaced by 1 or 2, depending on connectivity, only for a first-page
            // load with an empty adapter. Failed page loads keep the rows already shown.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getFragmentRefer());
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            // Only error code 403 logs the user out before the usual error handling.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getFragmentRefer());
            }
        }

        @Override
        public void onPreExecute() {
            // The loading state appears only when a first-page load starts with nothing shown, as
            // after a keyword or source switch.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getFragmentRefer());
                }
                mRecyclerView.setHideFooter();
            }
        }

        private void setEmptyView() {
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1,getFragmentRefer());
            }
        }

        private void setFooter() {
            // Reads lastPos from the response just stored. -1 hides the footer, and any other
            // value keeps it visible for the next page.
            if (mContent.lastPos == -1) {
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setShowFooter();
            }
        }
    }

    @Override
    public String getFragmentRefer() {
        return "psearch_result";
    }
}
