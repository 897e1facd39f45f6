/*
 * Shows a paged list of mining detail records loaded from the network, with pull-to-refresh and
 * load-more. onCreate wires the views and listeners and then starts a refresh load (type 1).
 * Pull-down, load-error retry and empty-list retry also request a refresh, while onMore requests
 * the next page (type 2) only when the previous response reported a cursor. LoadDataTask builds
 * its URL from the shared mContent cursor, and its callbacks replace or append adapter rows, show
 * or hide the footer and update the status view. Each successful response overwrites mContent, so
 * the next load-more continues from the latest page.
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
import com.belvilor.android.firebull.content.OreDetailContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class OreDetailListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{

    /**
     * Views and adapter are assigned in initView, which onCreate runs before registListener and
     * the first load, so the listeners and task callbacks can use them without null checks.
     */
    public BullRecyclerView mListView;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;

    /**
     * Last successful response, kept for its lastPos cursor, which is read by onMore, generalUrl
     * and setFooter; it is null until the first load succeeds.
     */
    public OreDetailContent mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        requestLoadData(1);
    }

    private void initView() {
        initTitleBar(1)
                .setWhiteStyle()
                .setTitle("挖矿明细");
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(refreshLayout);
        mStatusView.setWhiteBackground();
        mAdapter = new SimpleRecAdapter(this, 41, getRefer());
        mListView.setAdapter(mAdapter);
    }

    public static void invoke(Activity activity){
        activity.startActivity(new Intent(activity, OreDetailListActivity.class));
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    // loadType: 1 = refresh, 2 = load more
    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(OreDetailContent.class);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getRefer() {
        return "pmining_detail";
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Load-more needs at least one row already shown, a previous response, and a lastPos other
        // than -1, because -1 is what setFooter treats as "no further page". For example, after a
        // page with lastPos 60 the footer is shown and the request carries start=60.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }


    private class LoadDataTask extends GsonRequestWrapper<OreDetailContent> {

        public int mLoadType;

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 30);
            // A refresh sends only size=30 and never the old cursor, so it asks for the first page
            // again even when mContent holds a later position.
            if (mContent != null && mLoadType != 1) {
                pb.append("start", mContent.lastPos);
            }
            String url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().ORE_DETAIL_URL);
            return url;
        }

        @Override
        public void onPreExecute() {
            if (mLoadType == 1) {
                // The status view is switched only when the list is empty, so a refresh over
                // existing rows leaves them visible while the request runs.
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(OreDetailContent content) {
            // Stored before the checks below, so a null or empty response also replaces the
            // cursor.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // A null response or an empty record list falls to setEmptyView; for load-more that
            // only hides the footer and keeps the rows already shown.
            if (mContent != null && !CommonUtil.isEmpty(mContent.recordWrapperList)) {
                if (mLoadType == 1) {
                    // Refresh replaces all rows and load-more appends them, both followed by one
                    // notifyDataSetChanged.
                    mAdapter.setList(mContent.recordWrapperList);
                } else {
                    mAdapter.addAll(mContent.recordWrapperList);
                }
                mAdapter.notifyDataSetChanged();
                setFooter();
            } else {
                setEmptyView();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            // Every failure first resets the status to 3 and hides the footer; it is replaced by 1
            // or 2, chosen by network connectivity, only when a refresh failed with no rows on
            // screen.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(OreDetailListActivity.this) ?
                        1 : 2, getRefer());
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            // Only code 403 logs the user out; other auth failures just end the load like an
            // ordinary error.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(OreDetailListActivity.this) ?
                        1 : 2, getRefer());
            }
        }

        private void setEmptyView() {
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }

        private void setFooter() {
            // Called only after a non-null mContent has been checked in onSuccess, so lastPos can
            // be read directly.
            if (mContent.lastPos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
