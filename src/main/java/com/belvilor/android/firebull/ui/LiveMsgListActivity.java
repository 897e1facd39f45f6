/*
 * Shows a paged list of live messages, 30 per request. onCreate sets the layout, wires the list
 * and status view, and starts a refresh. Pull-down, scrolling to the end and the status view's
 * retries all go through requestLoadData, which runs a new LoadDataTask. Each task builds its URL
 * from the shared mContent and saves its response there, so the next load-more continues from the
 * stored lastPos. A lastPos of -1 ends paging.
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
 * 直播消息列表
 */
public class LiveMsgListActivity extends BaseTitleBarActivity implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    /**
     * Most recent response; its lastPos is the cursor for load-more and the test in onMore. Every
     * success overwrites it, null included.
     */
    public SysMessageContent mContent;

    private void initView() {
        initTitleBar(1).setTitle(R.string.s_msg_live).setWhiteStyle();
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
     * Launches the screen with no extras; every launch starts with onCreate's refresh.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, LiveMsgListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sends scroll-to-end and status-view retries to onMore, onEmptyError and onError below.
     */
    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * Each call runs a new task; loadType 1 reloads from the first page, 2 appends the next.
     */
    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(SysMessageContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {
        // 1: 刷新, 2: 加载更多
        public int mLoadType = 2;

        public LoadDataTask(int loadType) {
            super();
            mLoadType = loadType;
        }

        @Override
        public void onPreExecute() {
            // On refresh the swipe spinner is shown and the footer hidden, because a refresh does
            // not page.
            if (mLoadType == 1) {
                mRefreshLayout.setRefreshing(true);
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(SysMessageContent response) {
            // Set before the null check, so a null response removes the cursor and onMore does
            // nothing until a later success.
            mContent = response;
            mListView.loadComplete();

            // Refresh sets status 3 regardless; setEmptyView can change it below.
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
                // Refresh replaces the list; load-more adds the new page after it.
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // lastPos -1 tells the list no further page exists, matching onMore's check.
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
            // After status 3, a refresh that failed with an empty list shows 1 if online or 2 if
            // offline; a failed load-more leaves the list as it is.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(LiveMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public void onError(int tag, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(LiveMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // A refresh omits start and gets the first page; load-more resumes at the stored
            // lastPos, e.g. lastPos 30 gives size 30 and start 30.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_LIVE_MSG_URL);
        }

        /**
         * Runs when a success carries no messages. Only a refresh with an empty adapter sets
         * status 1, the value the failure paths use when online; load-more only hides the footer.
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
        // The layout must exist before initView looks up views, and the first request runs last so
        // its callbacks see the views ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "pmsg_live";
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
        // Load-more needs items on screen and a last response whose lastPos is not -1.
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
