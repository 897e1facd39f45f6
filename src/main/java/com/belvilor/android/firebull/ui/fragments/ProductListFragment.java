/*
 * Lists products for a source, optionally filtered by a category's eliteId, in pages of 10 fetched
 * by LoadDataTask. Load type 1 replaces the list and load type 2 appends after mContent.lastPos;
 * -1 there ends paging. LoadStatusView covers the whole list with status codes 0 to 3. Its retry
 * callbacks, pull-to-refresh and an OK result for request 152 all reload the first page. Tapping a
 * row opens the product page. Checking a row asks ProductTask to add the product to the shop
 * window, marks the row on success, and logs an analytics event.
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
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.model.ProductCategory;
import com.belvilor.android.firebull.task.ProductTask;
import com.belvilor.android.firebull.ui.ProductInfoActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class ProductListFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<Product>, AbsRecCardAdapter.OnItemCheckListener<Product> {
    public BullRecyclerView mRecyclerView;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    /**
     * Last response from the product list; it is null before the first load or after a null reply,
     * and either case stops onMore.
     */
    public ProductContent mContent;

    public ProductCategory mCategory;

    public String mSource;


    public ProductListFragment() {
    }

    /**
     * The source and category go through the arguments Bundle, so the category must stay
     * Serializable to survive recreation.
     */
    public static ProductListFragment getInstance(String source, ProductCategory productCategory) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle data = new Bundle();
        data.putString("source", source);
        data.putSerializable("category", productCategory);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_product_list;
    }

    @Override
    public void initView() {
        SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mStatusView = mRootView.findViewById(R.id.lsv_context);
        mAdapter = new SimpleRecAdapter(mActivity, 33, getFragmentRefer());
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_4, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemCheckedListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mSource = bundle.getString("source");
            mCategory = (ProductCategory) bundle.getSerializable("category");
        }
    }

    @Override
    public void initData() {
        //请求商品
        new LoadDataTask(1).start(ProductContent.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 152 with RESULT_OK reloads from the first page; other results change
        // nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 152) {
            new LoadDataTask(1).start(ProductContent.class);
        }
    }

    /**
     * The empty-state and error-state retries both restart from the first page, like a
     * pull-to-refresh.
     */
    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start(ProductContent.class);
    }

    @Override
    public void onError() {
        new LoadDataTask(1).start(ProductContent.class);
    }

    @Override
    public void onMore() {
        // Load-more needs a previous response with more pages (lastPos not -1) and at least one
        // row already shown.
        if (null == mContent || mContent.lastPos == -1
                || mAdapter.getCount() <= 0) {
            return;
        }
        new LoadDataTask(2).start(ProductContent.class);
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(ProductContent.class);
    }


    private class LoadDataTask extends GsonRequestWrapper<ProductContent> {

        public int mLoadType;

        private LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 10);
            // The start offset is sent only when appending, so every type-1 load restarts from the
            // beginning.
            if (null != mContent && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            if (null != mCategory) {
                paramBuilder.append("eliteId", mCategory.eliteId);
            }
            // "sources" is always appended, even when mSource is null because the fragment had no
            // arguments.
            paramBuilder.append("sources", mSource);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().PRODUCT_LIST);
        }

        @Override
        public void onPreExecute() {
            // Status 0 appears only when a first-page load starts with no rows; the footer is
            // hidden so it does not show under the status view.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getFragmentRefer());
                }
                mRecyclerView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(ProductContent data) {
            mContent = data;
            mRecyclerView.loadComplete();
            if (mLoadType == 1) {
                // A first-page reply clears the status overlay with code 3 before the rows or the
                // empty state are applied.
                mStatusView.setStatus(3, getFragmentRefer());
            }
            if (null != mContent && !CommonUtil.isEmpty(mContent.goodsInfoWrappers)) {
                if (mLoadType == 1) {
                    // A first page replaces the adapter's list with the reply's list; later pages
                    // are appended to it.
                    mAdapter.setList(mContent.goodsInfoWrappers);
                } else {
                    mAdapter.addAll(mContent.goodsInfoWrappers);
                }
                mAdapter.notifyDataSetChanged();

                setFooter();
            } else {
                setEmptyView();
            }
        }

        /**
         * The footer stays visible only while the server reports more pages, meaning lastPos is
         * not -1.
         */
        private void setFooter() {
            if (mContent.lastPos == -1) {
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setShowFooter();
            }
        }

        private void setEmptyView() {
            mRecyclerView.setHideFooter();
            // An empty reply shows status 1 only for a first-page load with no rows left; an empty
            // later page just hides the footer.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getFragmentRefer());
            }
        }

        @Override
        public void onAuthFailure(int statusCode) {
            mRecyclerView.loadComplete();
            // Code 3 is set first, then replaced by 2 (offline) or 1 (online) only when a
            // first-page load fails with nothing shown; otherwise rows stay visible.
            mStatusView.setStatus(3, getFragmentRefer());
            // A 403 also logs the user out.
            if (statusCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? 2 : 1, getFragmentRefer());
            }
        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? 2 : 1, getFragmentRefer());
            }
        }
    }

    @Override
    public void onItemClick(Product data, int pos) {
        ProductInfoActivity.invoke(mActivity, data);
    }

    @Override
    public String getFragmentRefer() {
        return "add_good";
    }

    @Override
    public void onItemChecked(Product data, int pos, boolean checked) {
        // On success the row's isChecked is set and only that position is redrawn; on failure
        // ProductTask's message is shown as given.
        new ProductTask(mActivity).add2ShopWindow(data, new ProductTask.OnAdd2WindowListener() {
            @Override
            public void onAdd2WindowSuc() {
                data.isChecked = true;
                mAdapter.notifyItemChanged(pos);
                UIUtils.INSTANCE.showShortMessage(mRecyclerView, "添加成功!");
            }

            @Override
            public void onAdd2WindowFail(String msg) {
                UIUtils.INSTANCE.showShortMessage(mRecyclerView, msg);
            }

        });
        // The analytics event is sent on every check, whichever callback runs, and it records the
        // refer, the type add_good and the product's goodId.
        Analytics.getInstance().event("btncli", "refer:" + getFragmentRefer(), "type:add_good", "uinfo:" + data.goodId);
    }
}
