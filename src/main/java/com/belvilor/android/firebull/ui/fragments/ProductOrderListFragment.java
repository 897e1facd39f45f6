/*
 * Shows a paged list of product orders filtered by the status and time range of the ProductOrder
 * passed in the arguments, and opens a web detail page when a row is tapped. Every load goes
 * through a new LoadDataTask. Type 1 fetches the first page and replaces the adapter's rows. Any
 * other type sends the previous response's lastPos as the start cursor and appends. The shared
 * mContent field holds the last response, so onMore and generalUrl read the cursor it left, and
 * pull-to-refresh, retry callbacks, a matching activity result and time-range changes all lead to
 * a type 1 load.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductOrderContent;
import com.belvilor.android.firebull.model.ProductOrder;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.ProductOrderListActivity;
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

public class ProductOrderListFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<ProductOrder> {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public BullRecyclerView mRecyclerView;
    public SimpleRecAdapter mAdapter;
    public LoadStatusView mStatusView;
    /**
     * Last response received. Its lastPos is the cursor for the next page, and -1 means there are
     * no more pages.
     */
    public ProductOrderContent mContent;
    /**
     * Filter sent with every request (status, startTime, endTime). It stays null when the fragment
     * was built without arguments.
     */
    public ProductOrder mProductOrder;

    /**
     * Puts the order filter into the arguments under "productOrder" so onCreate can read it back,
     * including after the system recreates the fragment.
     */
    public static ProductOrderListFragment getInstance(ProductOrder productOrder) {
        ProductOrderListFragment fragment = new ProductOrderListFragment();
        Bundle args = new Bundle();
        args.putSerializable("productOrder",productOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product_list;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mAdapter = new SimpleRecAdapter(mActivity, 36, getFragmentRefer());
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_4, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(mSwipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);

        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        requestLoadData(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 152 triggers a reload. Other codes and cancelled
        // results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 152:
                    requestLoadData(1);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if(arg!=null){
            mProductOrder = (ProductOrder) arg.getSerializable("productOrder");
        }
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Asks for the next page only when a previous response exists, it did not mark the end
        // with lastPos -1, and rows are already shown. A null or empty first response therefore
        // stops further paging.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start();
    }

    /**
     * Stores the new range on the filter, shows the spinner and empties the adapter before
     * reloading. With zero rows, the type 1 task's onPreExecute switches the status view to its
     * initial state and hides the footer.
     */
    public void refreshData(long startTime,long endTime) {
        if(mProductOrder!=null){
            mProductOrder.startTime=startTime;
            mProductOrder.endTime=endTime;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        if (mAdapter != null) {
            mAdapter.clean();
            mAdapter.notifyAllChanged();
        }
        onRefresh();
    }

    public void checkStartAndEndTime(long startTime,long endTime) {
        if(mProductOrder==null){
            return;
        }
        // Reloads only when either bound actually changed and the fragment has already done its
        // visible-hint load. Otherwise the new range is just stored, and the next request picks it
        // up in generalUrl. Unlike refreshData, it keeps the old rows until the new first page
        // replaces them.
        if(startTime!=mProductOrder.startTime||endTime!=mProductOrder.endTime){
            mProductOrder.startTime=startTime;
            mProductOrder.endTime=endTime;
            if (isSetVisibleHintLoaded) {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onItemClick(ProductOrder order, int position) {
        Message msg = new Message();
        // The arguments fill PRODUCT_DETAIL's placeholders by position in the order goodId, uid,
        // source, skuId, so that order must match the format string.
        msg.url = String.format(WaquAPI.getInstance().PRODUCT_DETAIL, order.goodId, Session.getInstance().getCurUserInfo().uid, order.source,order.skuId);
        msg.refer = "pcwv";
        msg.source = mActivity.getRefer();
        CommonWebviewActivity.invoke(getContext(), msg);
        Analytics.getInstance().event("btncli", "refer:" + mActivity.getRefer(), "type:good_detail", "uinfo:good_id!" + order.goodId + "#uid!" + Session.getInstance().getCurUserInfo().uid);

    }

    @Override
    public String getFragmentRefer() {
        return "product_order";
    }

    /**
     * One-shot request. The constructor only records the load type; start() builds the URL through
     * generalUrl and delivers the result to exactly one of the callbacks below.
     */
    private class LoadDataTask extends GsonRequestWrapper<ProductOrderContent> {
        public int mLoadType;

        public void start() {
            start(ProductOrderContent.class);
        }

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 10);
            // A type 1 load never sends "start", so the server returns the first page even when an
            // earlier cursor exists. For example, after a page ending at lastPos 10, a type 2 load
            // sends start=10.
            if (mContent != null&&mLoadType!= 1) {
                builder.append("start", mContent.lastPos);
            }
            builder.append("status", mProductOrder.status);
            // The host activity must be a ProductOrderListActivity, or this cast throws.
            builder.append("type", ((ProductOrderListActivity)mActivity).getOrderType());
            builder.append("startTime", mProductOrder.startTime);
            builder.append("endTime", mProductOrder.endTime);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().PRODUCT_ORDER_LIST);
        }

        @Override
        public void onSuccess(ProductOrderContent content) {
            // The response replaces mContent before anything else, so a null or empty reply also
            // clears the cursor that onMore checks.
            mContent = content;
            mRecyclerView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getFragmentRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.goodOrderList)) {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.goodOrderList);
                } else {
                    mAdapter.addAll(mContent.goodOrderList);
                }
                mAdapter.notifyDataSetChanged();
                // Passing true when lastPos is -1 tells the recycler view that no further page
                // exists.
                mRecyclerView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                // This branch covers both a null response and an empty list. A later page that
                // comes back empty only hides the footer.
                setEmptyView();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            mRecyclerView.setHideFooter();
            // Shows 3 first, then overrides it with 1 or 2 depending on connectivity, but only for
            // a first-page load with nothing shown. A failed next-page load keeps the existing
            // rows visible.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getFragmentRefer());
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            // Only error code 403 logs the user out. Other auth failures are handled like ordinary
            // errors.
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
            // The loading state is shown only for a first-page load onto an empty adapter. A
            // pull-to-refresh over existing rows leaves them on screen.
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
    }
}
