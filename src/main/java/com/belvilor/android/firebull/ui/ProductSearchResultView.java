/*
 * Shows paged product search results for a keyword in a pull-to-refresh list, and lets the user
 * switch between two sources, "jd" and "pdd". Each search, source switch, refresh or retry starts
 * a LoadDataTask with load type 1, which fetches the first 30 items and replaces the list.
 * Reaching the end of the list starts type 2, which sends the last response's lastPos as start and
 * appends the page. The inner task writes mContent and isLoading on the outer view, so the next
 * page request and the source-switch guard read what the previous response left. Checking an item
 * adds it to the shop window through ProductTask.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.task.ProductTask;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 搜索结果
 */

public class ProductSearchResultView extends RelativeLayout implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<Product>, AbsRecCardAdapter.OnItemCheckListener<Product>,
        View.OnClickListener{

    public BullRecyclerView mRecyclerView;
    public SimpleRecAdapter mAdapter;
    public LoadStatusView mStatusView;
    /**
     * Last page response. Its lastPos is the cursor for the next page, and -1 means there are no
     * more pages; onMore and setFooter both read it.
     */
    public ProductContent mContent;
    /**
     * Set in LoadDataTask.start and cleared in each result callback; onClick ignores source
     * switches while it is true.
     */
    public boolean isLoading;
    /**
     * mRefer is assigned only by the (Context, String) constructor; the two XML-style constructors
     * leave it null.
     */
    public String mKeyword, mRefer;
    /**
     * Starts as "pdd", matching the PDD tab that init marks selected.
     */
    public String mSource = "pdd";
    public ProductListActivity mActivity;
    public TextView mSourceJdTv, mSourcePDDTv;

    public ProductSearchResultView(Context context, String channel) {
        super(context);
        mRefer = channel;
        init();
    }

    public ProductSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductSearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The host context must be a ProductListActivity, or this cast throws ClassCastException.
        mActivity = (ProductListActivity) getContext();
        inflate(getContext(), R.layout.include_product_search_result, this);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mRecyclerView = (BullRecyclerView) findViewById(R.id.recyclerView);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        // mRefer is read here, so it has to be assigned before init runs, as the channel
        // constructor does.
        mAdapter = new SimpleRecAdapter(getContext(), 33, mRefer);
        mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_4, 0, 0);
        mRecyclerView.setSwipeRefreshLayout(swipeRefreshLayout);
        mRecyclerView.setAdapter(mAdapter);
        mSourceJdTv = (TextView) findViewById(R.id.tv_product_source_jd);
        mSourcePDDTv = (TextView) findViewById(R.id.tv_product_source_pdd);
        mSourcePDDTv.setSelected(true);
        mRecyclerView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemCheckedListener(this);
        mSourceJdTv.setOnClickListener(this);
        mSourcePDDTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == mSourceJdTv){
            // Tapping the tab that is already selected, or tapping during a load, does nothing, so
            // the source and the request in flight stay consistent.
            if(mSourceJdTv.isSelected() || isLoading){
                return;
            }
            mSource = "jd";
            mSourceJdTv.setSelected(true);
            mSourcePDDTv.setSelected(false);
            mSourceJdTv.setTextColor(getResources().getColor(R.color.white));
            mSourcePDDTv.setTextColor(getResources().getColor(R.color.color_99));
            // Reruns the current keyword from the first page with the new source.
            searchKeyWords(mKeyword);
        }else if(v== mSourcePDDTv){
            if(mSourcePDDTv.isSelected() || isLoading){
                return;
            }
            mSource = "pdd";
            mSourcePDDTv.setSelected(true);
            mSourceJdTv.setSelected(false);
            mSourceJdTv.setTextColor(getResources().getColor(R.color.color_99));
            mSourcePDDTv.setTextColor(getResources().getColor(R.color.white));
            searchKeyWords(mKeyword);
        }
    }

    /**
     * One request for a page of products. mLoadType 1 loads from the start and replaces the list;
     * any other value (onMore passes 2) continues from mContent.lastPos and appends.
     */
    private class LoadDataTask extends GsonRequestWrapper<ProductContent> {

        public int mLoadType;

        private LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // Type 1 omits start so results begin at the first item. For example, if the previous
            // response had lastPos 30, a type 2 request adds start=30.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            paramBuilder.append("kw",mKeyword);
            paramBuilder.append("sources", mSource);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().PRODUCT_LIST);
        }

        @Override
        public void onPreExecute() {
            // The status view only switches to status 0 when the list is empty, so a
            // pull-to-refresh over existing results keeps them visible.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0,mRefer);
                }
                mRecyclerView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(ProductContent content) {
            isLoading = false;
            mContent = content;
            mRecyclerView.loadComplete();
            if (mLoadType == 1) {
                // Status 3 is set on every first-page success, before checking whether any items
                // came back.
                mStatusView.setStatus(3,mRefer);
            }
            // A null or empty response goes to setEmptyView. That only changes the status on an
            // empty first page; an empty later page just hides the footer.
            if (mContent != null && !CommonUtil.isEmpty(mContent.goodsInfoWrappers)) {
                if (mLoadType == 1) {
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

        @Override
        public void onAuthFailure(int errorCode) {
            isLoading = false;
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3,mRefer);
            // A 403 also logs the user out through BullApplication, tagged with mRefer.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(mRefer);
            }
            mRecyclerView.setHideFooter();
            // Status 3 was set above; for an empty first-page list it is replaced by 2 when the
            // device is offline, or by 1 otherwise.
            if (mLoadType == 1 && mAdapter.getCount() == 0){
                mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? 2 : 1, mRefer);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            isLoading = false;
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, mRefer);
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0){
                mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? 2 : 1, mRefer);
            }
        }

        private void setFooter() {
            // A lastPos of -1 hides the footer; any other value shows it so that onMore can fire.
            if (mContent.lastPos == -1) {
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setShowFooter();
            }
        }

        private void setEmptyView() {
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, mRefer);
            }
        }

        public void start() {
            // isLoading is raised before the request is queued, so the onClick guard takes effect
            // at once.
            isLoading = true;
            start(ProductContent.class);
        }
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
        // Pages only when an earlier response exists, it reports more data (lastPos != -1) and the
        // list already has items.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            new LoadDataTask(2).start();
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start();
    }

    public void searchKeyWords(String search){
        // Clearing first leaves the adapter count at 0, so onPreExecute shows the status view
        // instead of stale results from the previous keyword or source.
        if(mAdapter.getList().size() > 0){
            mAdapter.clean();
            mAdapter.notifyAllChanged();
        }
        // The keyword is stored before the task starts because generalUrl reads mKeyword when it
        // builds the URL.
        this.mKeyword = search;
        new LoadDataTask(1).start();
    }

    @Override
    public void onItemClick(Product product, int position) {
        ProductInfoActivity.invoke(mActivity, product);
    }

    @Override
    public void onItemChecked(final Product product, final int position, boolean isChecked) {
        // product.isChecked and the row are updated only after the add succeeds; on failure the
        // server message is shown and the product is left unchanged.
        new ProductTask(mActivity).add2ShopWindow(product, new ProductTask.OnAdd2WindowListener() {
            @Override
            public void onAdd2WindowSuc() {
                product.isChecked = true;
                mAdapter.notifyItemChanged(position);
                UIUtils.INSTANCE.showShortMessage(mRecyclerView, "添加成功!");
            }

            @Override
            public void onAdd2WindowFail(String msg) {
                UIUtils.INSTANCE.showShortMessage(mRecyclerView, msg);
            }
        });
        //统计
        Analytics.getInstance().event("btncli", "refer:" + mRefer, "type:add_good", "uinfo:" +product.goodId);
    }
}
