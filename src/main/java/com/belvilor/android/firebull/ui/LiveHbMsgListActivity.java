/*
 * Shows a paged list of live red-packet messages, fetched 30 at a time. onCreate sets the layout,
 * wires the list and status view, then requests a refresh. Pull-down, reaching the list end and
 * the status view's retry callbacks all call requestLoadData, which starts a new LoadDataTask. The
 * task reads the shared mContent to build its URL and writes each response back into it, so the
 * next load-more continues from that response's lastPos. A lastPos of -1 stops paging.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.SysMessageContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 直播红包消息列表
 */
public class LiveHbMsgListActivity extends BaseTitleBarActivity implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    /**
     * Latest response; supplies the start cursor for load-more and is checked by onMore. Replaced
     * on every success, even by null.
     */
    public SysMessageContent mContent;

    private void initView() {
        initTitleBar(1).setTitle(R.string.s_msg_huojing_hb).setWhiteStyle();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);


        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();

        mAdapter = new SimpleRecAdapter(this, 9, getRefer());
        mListView.setAdapter(mAdapter);
    }

    /**
     * Starts the screen without extras; each launch begins with the refresh from onCreate.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, LiveHbMsgListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Routes scroll-to-end and status-view retries to onMore, onEmptyError and onError below.
     */
    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * A new task per call; 1 reloads from the first page, 2 fetches the next page.
     */
    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(SysMessageContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {
        // 1: 刷新, 2: 加载更多
        public int mLoadType;

        private LoadDataTask(int loadType){
            mLoadType = loadType;
        }
        @Override
        public void onPreExecute() {
            // A refresh shows the swipe spinner and hides the footer, since it never pages.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(SysMessageContent response) {
            // Assigned before the null check, so a null response leaves onMore without a cursor
            // until a later success.
            mContent = response;
            mListView.loadComplete();

            // Refresh sets status 3 whatever the outcome; setEmptyView may override it.
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
                // Refresh swaps in the new list; load-more appends to it.
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // Passes whether the last page was reached, using the same -1 test as onMore.
                mListView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                setEmptyView();
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            // Status 3 is set first; only a refresh that failed with no items becomes 1 when
            // connected or 2 when not, so a failed load-more keeps the shown list.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(LiveHbMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public void onError(int tag, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(LiveHbMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // Refresh sends no start and gets the first page; load-more sends the previous
            // lastPos, e.g. lastPos 60 gives size 30 and start 60.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_LIVE_RED_PACK_URL);
        }

        /**
         * Called on a success with no messages. Only a refresh with an empty adapter sets status
         * 1, the value the failure paths use when online; a load-more just hides the footer.
         */
        private void setEmptyView() {
            mListView.setHideFooter();
            //触发空数据错误
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout comes before initView's view lookups, and the request comes last so its
        // callbacks find everything set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "phb_live";
    }

    @Override
    public void onClick(View v) {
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
        // Pages only when items are already shown and the last response carried a cursor other
        // than -1.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mContent != null && mContent.lastPos != -1) {
                mListView.setShowFooter();
                requestLoadData(2);
            }
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }
}
