/*
 * Shows one user's recommended products as a paged grid, with a header that depends on whether
 * that user is the signed-in one. onCreate builds the views, wires the listeners, then starts a
 * first load. Pull-to-refresh and the status view's retry callbacks repeat that load, and reaching
 * the end of the list asks for the next page. Each LoadDataTask reads the activity's mContent to
 * choose its start offset and writes the new response back into it. The lastPos of that response
 * then drives both the next request and whether the footer is shown.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class RecommendWindowActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<Product> {

    public TextView mWindowNumTv;
    public TextView mProductNumTv;
    public TextView mWindowManagerTv;

    public LoadStatusView mStatusView;
    public BullRecyclerView mListView;
    public SimpleRecAdapter mAdapter;

    public ProductContent mContent;

    public UserInfo mOtherUserInfo;

    /**
     * Opens the screen for the given user. The extra_anchor extra is required, because initView
     * and onResume read its uid with no null check.
     */
    public static void invoke(Activity from, UserInfo userInfo, String refer) {
        Intent intent = new Intent(from, RecommendWindowActivity.class);
        intent.putExtra("extra_anchor", userInfo);
        intent.putExtra("sourceRefer", refer);
        from.startActivity(intent);
    }

    private void initView() {
        mOtherUserInfo = (UserInfo) getIntent().getSerializableExtra("extra_anchor");
        mSourceRefer = getIntent().getStringExtra("sourceRefer");

        mProductNumTv = (TextView) findViewById(R.id.tv_product_num);
        mWindowNumTv = (TextView) findViewById(R.id.tv_window_product_num);

        mWindowManagerTv = (TextView) findViewById(R.id.tv_window_product_manager);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mListView.setMode(BullRecyclerView.MODE_GRID, 0, R.drawable.bg_divider_horizontal_tran_10, 2);
        mListView.setSwipeRefreshLayout((SwipeRefreshLayout) findViewById(R.id.v_refresh_layout));
        mStatusView.setWhiteBackground();
        mAdapter = new SimpleRecAdapter(this, 34, getRefer());
        mListView.setAdapter(mAdapter);

        BaseTitleBar titleBar = initTitleBar(1).setWhiteStyle();
        // On your own window the rl_mine_top header is shown. For any other user, ll_other_top is
        // shown and filled with their picture and nickname.
        if (Session.getInstance().isCurrentUser(mOtherUserInfo.uid)) {
            titleBar.setTitle(R.string.p_my_recommend_window);
            findViewById(R.id.ll_other_top).setVisibility(View.GONE);
            findViewById(R.id.rl_mine_top).setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitle(R.string.p_other_recommend_window);
            findViewById(R.id.rl_mine_top).setVisibility(View.GONE);
            findViewById(R.id.ll_other_top).setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mOtherUserInfo.picAddress, (ImageView) findViewById(R.id.cir_user_pic));
            ((TextView) findViewById(R.id.tv_user_name)).setText(mOtherUserInfo.nickName);
        }
    }

    private void registListener() {
        mWindowManagerTv.setOnClickListener(this);

        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * loadType 1 reloads from the first page and replaces the list. Type 2 asks for the page after
     * mContent.lastPos and appends it.
     */
    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(ProductContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<ProductContent> {
        public int mLoadType;

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            // Always asks for 10 items owned by the window's uid. A start offset is added only for
            // a load-more that already has a previous response, so a reload never sends one. For
            // example, after a page whose lastPos was 20, a type 2 request sends start=20.
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 10);
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.lastPos);
            }
            builder.append("toUid", mOtherUserInfo.uid);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().PRODUCT_USER_SHOP);
        }

        @Override
        public void onPreExecute() {
            // Only a reload touches the status view. It sets status 0 only when the grid is still
            // empty, so a refresh over existing items leaves them visible. The footer stays hidden
            // until the result decides on it.
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(ProductContent content) {
            // Stored before any checks, so a null response also clears the paging state that
            // onMore and the next offset rely on.
            mContent = content;

            mListView.loadComplete();
            // Status 3 is set first on every reload. The empty branch below may replace it with
            // status 1.
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // An empty page stops paging by hiding the footer. On a reload, status 1 is shown, and
            // the count label still updates when a response object arrived, using whichever label
            // initView made visible. A load-more that returns nothing leaves the existing items as
            // they are.
            if (mContent == null || CommonUtil.isEmpty(mContent.goodsInfoWrappers)) {
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    mStatusView.setStatus(1, getRefer());
                    if (content != null) {
                        if(Session.getInstance().isCurrentUser(mOtherUserInfo.uid)){
                            mWindowNumTv.setText(String.format("共%1$s件商品", content.userGoodsCount));
                        }else {
                            mProductNumTv.setText(String.format("共推荐了%1$s款商品", content.userGoodsCount));
                        }
                    }

                }
                return;
            }

            // A reload replaces the adapter's list and refreshes the count label. A further page
            // is appended instead.
            if (mLoadType == 1) {
                mAdapter.setList(mContent.goodsInfoWrappers);
                if(Session.getInstance().isCurrentUser(mOtherUserInfo.uid)){
                    mWindowNumTv.setText(String.format("共%1$s件商品", content.userGoodsCount));
                }else{
                    mProductNumTv.setText(String.format("共推荐了%1$s款商品", content.userGoodsCount));
                }
            } else {
                mAdapter.addAll(mContent.goodsInfoWrappers);
            }
            mAdapter.notifyDataSetChanged();
            setFooter();
        }

        private void setFooter() {
            // lastPos of -1 means there is no further page
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                // Any other lastPos keeps the footer, so onMore may request the next page.
                mListView.setShowFooter();
            }
        }

        /**
         * Both failure paths end loading, set status 3 and hide the footer. Only a reload that
         * left the grid empty then switches to status 1 when the device is connected, or status 2
         * when it is not.
         */
        @Override
        public void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(RecommendWindowActivity.this) ? 1 : 2, getRefer());
            }
        }

        /**
         * Same handling as onAuthFailure.
         */
        @Override
        public void onError(int errorCode, VolleyError e) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(RecommendWindowActivity.this) ? 1 : 2, getRefer());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mWindowManagerTv) {
            ShopWindowManageActivity.invoke(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        setContentView(R.layout.layer_recommend_window_list);
        initView();
        registListener();
        // Runs after initView because the task reads mOtherUserInfo and mAdapter.
        requestLoadData(1);
    }

    /**
     * Both retry callbacks restart from the first page.
     */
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
        // Skips the request when nothing has loaded yet, when there is no stored response, or when
        // lastPos is -1. This way a page is requested only with a known offset.
        if (mAdapter == null || mAdapter.getCount() <= 0 || mContent == null || mContent.lastPos == -1) {
            return;
        }
        mListView.setShowFooter();
        requestLoadData(2);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.getInstance().event("rse", "refer:" + getRefer());
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSourceRefer is logged as an empty string when the launching intent had no sourceRefer.
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:"+ (mSourceRefer == null ? "" : mSourceRefer), "info:uid!" + mOtherUserInfo.uid);
    }

    @Override
    public void onItemClick(Product item, int position) {
        Message message = new Message();
        // The detail URL is built for the window owner's uid, while the click event below logs the
        // signed-in user's uid.
        message.url = item.getDetailUrl(mOtherUserInfo.uid);
        message.refer = "pcwv";
        message.source = getRefer();
        CommonWebviewActivity.invoke(this, message);
        Analytics.getInstance().event("btncli", "refer:" + getRefer(), "type:good_detail", "uinfo:good_id!" + item.goodId + "#uid!" + Session.getInstance().getCurUserInfo().uid);
    }

    @Override
    public String getRefer() {
        return "good_window";
    }
}
