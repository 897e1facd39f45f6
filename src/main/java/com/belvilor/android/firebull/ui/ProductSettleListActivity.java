/*
 * Lists shop award settlement records, either unsettled or settled depending on the "type" intent
 * extra, with pull-to-refresh and paging. onCreate reads the type, builds the title and list,
 * registers listeners, then requests the first page. requestLoadData(1) replaces the list, and
 * requestLoadData(2) appends the page after mContent.lastPos. mType is sent as the status query
 * parameter and also chooses the refer string passed to every status-view call.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductCategoryContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class ProductSettleListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Passed through the "type" extra and sent unchanged as the status parameter; TYPE_UNSETTLE is
     * the default when the extra is absent.
     */
    public static final int TYPE_UNSETTLE = 1;
    public static final int TYPE_SETTLE = 2;

    public BullRecyclerView mListView;
    public LoadStatusView mStatusView;

    public SimpleRecAdapter mAdapter;
    /**
     * Last response. Its lastPos is the paging cursor, and -1 ends paging.
     */
    public ProductCategoryContent mContent;

    public int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        // mType must be set before initView, because the title and getRefer (used when the adapter
        // is built) both read it.
        mType = getIntent().getIntExtra("type",TYPE_UNSETTLE);
        initView();
        registListener();
        // The first load is requested after the listeners are attached, so retry and paging
        // callbacks are live once results arrive.
        requestLoadData(1);
    }

    private void initView() {
        BaseTitleBar titleBar = initTitleBar(1).setWhiteStyle();
        if(mType == TYPE_UNSETTLE){
            titleBar.setTitle("待结算奖励明细");
        }else {
            titleBar.setTitle("已结算明细");
        }
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        SwipeRefreshLayout mSwLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mSwLayout);
        mStatusView.setWhiteBackground();
        mAdapter = new SimpleRecAdapter(this, 38, getRefer());
        mListView.setAdapter(mAdapter);
    }

    /**
     * type should be TYPE_UNSETTLE or TYPE_SETTLE. Any other value gets the settled title from
     * initView but the unsettled refer from getRefer.
     */
    public static void invoke(Activity activity, int type) {
        Intent intent = new Intent(activity, ProductSettleListActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    private void requestLoadData(int type) {
        new LoadDataTask(type).start(ProductCategoryContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<ProductCategoryContent> {

        public int mLoadType;

        private LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // As in the search view, type 1 starts from the beginning; for example, a previous
            // lastPos of 30 makes a type 2 request send start=30.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            paramBuilder.append("status",  mType);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().SHOP_AWARD_SETTLE);
        }

        @Override
        public void onPreExecute() {
            // Every first-page load hides the footer; the status view shows status 0 only when the
            // list is still empty.
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(ProductCategoryContent content) {
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // The records come from redPackWrapperList. A null or empty list falls through to
            // setEmptyView.
            if (mContent != null && !CommonUtil.isEmpty(mContent.redPackWrapperList)) {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.redPackWrapperList);
                } else {
                    mAdapter.addAll(mContent.redPackWrapperList);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                setEmptyView();
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            // Status 3 set above is replaced, for an empty first page, by 2 when offline or 1 when
            // connected.
            if (mLoadType == 1 && mAdapter.getCount() == 0){
                mStatusView.setStatus(!NetworkUtil.isConnected(ProductSettleListActivity.this) ? 2 : 1, getRefer());
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0){
                mStatusView.setStatus(!NetworkUtil.isConnected(ProductSettleListActivity.this) ? 2 : 1, getRefer());
            }
        }

        private void setFooter() {
            // -1 means the server has no further records, so no footer is shown for paging.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }

        private void setEmptyView() {
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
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
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            // The footer is shown before the request so it is visible while the next page loads.
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        // Only TYPE_SETTLE yields the settled refer; every other mType maps to the unsettled one.
        if(mType == TYPE_SETTLE){
            return "pproduct_settle";
        }else{
            return "pproduct_unsettle";
        }
    }

    @Override
    public void onClick(View v) {

    }
}
