/*
 * Shows the signed-in user's shop-window products in a pull-to-refresh list that pages through
 * them, and lets the user check several products and delete them in one request. LoadDataTask does
 * every load. Type 1 rebuilds the list from the first page, and type 2 appends the page after the
 * cursor in mContent.lastPos. onCreate, pull-down refresh and the status view's two retry
 * callbacks start type 1, while onMore starts type 2. Checkbox callbacks collect the chosen
 * products in mProductList, which drives the bottom selection panel and is the input to
 * delProducts. mContent holds the latest response and is shared by paging, the footer and the
 * total-count label.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.task.ProductTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopWindowManageActivity extends BaseTitleBarActivity implements View.OnClickListener,
        BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener,
        AbsRecCardAdapter.OnItemClickListener<Product>, AbsRecCardAdapter.OnItemCheckListener<Product> {
    public SimpleRecAdapter mAdapter;
    public BullRecyclerView mListView;
    public LoadStatusView mStatusView;
    /**
     * Latest page response. Its lastPos is the cursor for the next page, and -1 means no page
     * follows. Its userGoodsCount backs the total label. It stays null until the first successful
     * load.
     */
    public ProductContent mContent;
    public TextView mSelectProductCountTv;
    /**
     * Products the user has checked, in check order. It is cleared whenever a first page replaces
     * the rows or a delete succeeds, so it only holds products that are still listed.
     */
    public List<Product> mProductList;

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout.
     * registerListener then relies on the mListView and mStatusView set here.
     */
    private void initView() {
        initTitleBar(1).setTitle(R.string.s_shopwindow_manage).setWhiteStyle();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        SwipeRefreshLayout mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_4, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();
        mAdapter = new SimpleRecAdapter(this, 32, getRefer());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemCheckedListener(this);
        mSelectProductCountTv = (TextView) findViewById(R.id.tv_select_product_count);
        mProductList = new ArrayList<Product>();
    }

    /**
     * 启动商品橱窗管理界面
     * @param context  Context实例
     */
    public static void invoke(Context context) {
        context.startActivity(new Intent(context, ShopWindowManageActivity.class));
    }

    private void registerListener() {
        findViewById(R.id.tv_add_product).setOnClickListener(this);
        findViewById(R.id.tv_delete_product).setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_product) {
            ProductListActivity.invoke(this);
        } else if (v.getId() == R.id.tv_delete_product) {
            delProducts();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shopwindow_manage_list);
        initView();
        registerListener();
        // The first request is type 1, so it sends no start parameter and may show the loading
        // state while the adapter is still empty.
        new LoadDataTask(1).start(ProductContent.class);
    }

    @Override
    public String getRefer() {
        return "window_mng";
    }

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
        // Paging only starts once rows are shown and the last response left a cursor. When lastPos
        // is -1 the last page was reached, so scrolling to the end sends nothing.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            new LoadDataTask(2).start(ProductContent.class);
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(ProductContent.class);
    }

    /**
     * Does nothing when no product is checked. The delete button is disabled while the request
     * runs, so a second tap cannot send the same list again, and both outcomes enable it again.
     */
    private void delProducts() {
        if (CommonUtil.isEmpty(mProductList)) {
            return;
        }

        findViewById(R.id.tv_delete_product).setEnabled(false);
        new ProductTask(this).delProductList(mProductList,
                new ProductTask.OnDelProductListener() {
                    @Override
                    public void onDelSuccess() {
                        findViewById(R.id.tv_delete_product).setEnabled(true);
                        // The total drops by the number deleted; for example, 25 products with 3
                        // checked gives 22. This must run before mProductList.clear() below, which
                        // would make the size zero.
                        mContent.userGoodsCount -= mProductList.size();
                        ((TextView) findViewById(R.id.tv_product_total_count)).setText(String.format("商品总数：%1$s", mContent.userGoodsCount));
                        // Removes the deleted products from the shown rows by matching them
                        // against the checked objects.
                        mAdapter.getList().removeAll(mProductList);
                        mAdapter.notifyAllChanged();
                        mProductList.clear();
                        findViewById(R.id.rlayout_select_product).setVisibility(View.GONE);
                        // When every shown row was deleted, the first page is reloaded, so any
                        // remaining products or the empty state appear instead of a blank list.
                        if (mAdapter.getCount() == 0) {
                            onRefresh();
                        }
                    }

                    @Override
                    public void onDelFail(String msg) {
                        findViewById(R.id.tv_delete_product).setEnabled(true);
                        UIUtils.INSTANCE.showShortMessage(findViewById(R.id.v_refresh_layout), msg);
                    }
                });
    }

    /**
     * One paged GET of the current user's shop products. mLoadType 1 replaces the rows from the
     * start, and any other value appends using mContent.lastPos. The callbacks then update the
     * rows, the footer, the total label and the status view.
     */
    private class LoadDataTask extends GsonRequestWrapper<ProductContent> {
        private int mLoadType;

        private LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 10);
            // A first load omits start, so the server begins at the first item. For example, after
            // a page whose lastPos was 10, a type 2 request sends size=10, start=10 and toUid.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }

            paramBuilder.append("toUid", Session.getInstance().getCurUserInfo().uid);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
                    WaquAPI.getInstance().PRODUCT_USER_SHOP);
        }

        @Override
        public void onPreExecute() {
            // Only a first load shows the loading state, and only when no rows are displayed, so a
            // refresh keeps the existing rows visible.
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mAdapter.getList()))
                    mStatusView.setStatus(0, getRefer());
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(ProductContent content) {
            // Stored before the checks below, so even a null or empty response replaces the cursor
            // that onMore reads.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.goodsInfoWrappers)) {
                if (mLoadType == 1) {
                    // Replacing the rows also clears the selection and hides the panel, because
                    // checked products may no longer be in the list.
                    mAdapter.setList(mContent.goodsInfoWrappers);
                    ((TextView) findViewById(R.id.tv_product_total_count)).setText(String.format("商品总数：%1$s", content.userGoodsCount));
                    mProductList.clear();
                    findViewById(R.id.rlayout_select_product).setVisibility(View.GONE);
                } else {
                    // Later pages only append rows; the total label and the current selection stay
                    // as they were.
                    mAdapter.addAll(mContent.goodsInfoWrappers);
                }

                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                if (mLoadType == 1) {
                    // An empty first page means nothing remains, so rows, total and selection go.
                    if (!CommonUtil.isEmpty(mAdapter.getList())) {
                        mAdapter.getList().clear();
                    }
                    mAdapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.tv_product_total_count)).setText(String.format("商品总数：%1$s", 0));
                    mProductList.clear();
                    findViewById(R.id.rlayout_select_product).setVisibility(View.GONE);
                }
                setEmptyView();
            }

        }

        @Override
        public void onError(int errorNo, VolleyError error) {
            // The status view first returns to state 3. Only a failed first load with no rows then
            // shows state 1 when a network is connected, or state 2 when none is.
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(ShopWindowManageActivity.this)?
                        1:
                        2, getRefer());
            }
        }

        private void setFooter() {
            // Keeps the footer visible while more pages exist and hides it after the last page. It
            // is only called after the non-null check in onSuccess.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }

        @Override
        public void onAuthFailure(int errorNo) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            // A 403 logs the user out through the application before the list and status view are
            // reset.
            if (errorNo == 403) {
                BullApplication.getInstance().logout(getRefer());
            }

            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(ShopWindowManageActivity.this)?
                        1:
                        2, getRefer());
            }
        }

        private void setEmptyView() {
            mListView.setHideFooter();
            // The empty state appears only for a first load with no rows. An empty later page just
            // hides the footer and keeps the rows already shown.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }

    }

    /**
     * Keeps mProductList in step with the checkboxes and animates the selection panel. For
     * example, checking a first product slides the panel in with a count of 1, checking a second
     * only updates the count to 2, and unchecking both slides the panel out.
     */
    @Override
    public void onItemChecked(final Product item, int position, boolean isChecked) {
        if (isChecked) {
            mProductList.add(item);
        } else {
            // Drops one equal element; unchecking an item that was never added leaves the list
            // unchanged.
            mProductList.remove(item);
        }
        if (CommonUtil.isEmpty(mProductList)) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            // clearAnimation cancels any slide still running, so the new one starts from its
            // beginning.
            findViewById(R.id.rlayout_select_product).clearAnimation();
            findViewById(R.id.rlayout_select_product).startAnimation(anim);
            findViewById(R.id.rlayout_select_product).setVisibility(View.GONE);
        } else {
            if (findViewById(R.id.rlayout_select_product).getVisibility() == View.GONE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom);
                findViewById(R.id.rlayout_select_product).clearAnimation();
                findViewById(R.id.rlayout_select_product).startAnimation(anim);
                findViewById(R.id.rlayout_select_product).setVisibility(View.VISIBLE);
            }
            mSelectProductCountTv.setText(String.format("已选中%1$s件商品", mProductList.size()));
        }
    }

    @Override
    public void onItemClick(final Product item, int position) {
        Message msg = new Message();
        // The detail URL is built for the current user's uid. The webview receives refer "pcwv"
        // and this screen's refer as its source.
        msg.url = item.getDetailUrl(Session.getInstance().getCurUserInfo().uid);
        msg.refer = "pcwv";
        msg.source = getRefer();
        CommonWebviewActivity.invoke(this, msg);
        // Logs the click with this screen's refer, the product id and the user's uid.
        Analytics.getInstance().event("btncli", "refer:" + getRefer(), "type:good_detail","uinfo:good_id!"+item.goodId+"#uid!"+Session.getInstance().getCurUserInfo().uid);
    }

}
