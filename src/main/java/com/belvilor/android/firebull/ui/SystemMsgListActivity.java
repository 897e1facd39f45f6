/*
 * Shows the system message list in a pull-to-refresh view that requests 30 messages at a time.
 * LoadDataTask does every request. Type 1 starts from the first item and replaces the rows, and
 * type 2 appends the page after mContent.lastPos. onCreate, pull-down refresh and the status
 * view's retry callbacks request type 1, and onMore requests type 2 once rows are shown and a
 * cursor remains. mContent keeps the latest response and is the shared paging state.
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
import com.belvilor.android.firebull.content.SysMessageContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 社区消息页面
 */
public class SystemMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener,
        BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {
    public SimpleRecAdapter mAdapter;
    public BullRecyclerView mListView;
    /**
     * Latest response. lastPos is the cursor for the next page and is -1 when no page follows. The
     * field is null until the first successful load.
     */
    public SysMessageContent mContent;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        // The first request is type 1, so it sends no start parameter.
        requestLoadData(1);
    }

    private void initView() {
        initTitleBar(1).setTitle(R.string.s_msg_community).setWhiteStyle();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();
        mAdapter = new SimpleRecAdapter(this, 2, getRefer());
        mListView.setAdapter(mAdapter);
    }

    /**
     * 启动
     * @param activity  Activity实例
     */
    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, SystemMsgListActivity.class));
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(SysMessageContent.class);
    }

    @Override
    public String getRefer() {
        return "pmsg_sys";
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
        // No request is sent until a first page is shown, nor after the server has marked the last
        // page with lastPos -1.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null
                && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {
        /**
         * The default of 2 never takes effect, because the only constructor overwrites it.
         */
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // For example, after a page whose lastPos was 30, a type 2 request sends size=30 and
            // start=30, while a type 1 request sends only size.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_SYS_MESSAGE_URL);
        }

        @Override
        public void onPreExecute() {
            // The loading state appears only when no rows are displayed, so a refresh keeps the
            // existing messages visible.
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mAdapter.getList()))
                    mStatusView.setStatus(0, getRefer());
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(SysMessageContent content) {
            // Stored before the checks below, so a null or empty response also replaces the cursor
            // that onMore reads.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // An empty later page leaves the rows already shown in place and only hides the footer
            // through setEmptyView.
            if (mContent == null || CommonUtil.isEmpty(mContent.messages)) {
                setEmptyView();
            } else {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // The list view is told whether the last page was reached, rather than having its
                // footer set directly as the error paths do.
                mListView.updateLoadMoreStatus(mContent.lastPos == -1);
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
                mStatusView.setStatus(NetworkUtil.isConnected(SystemMsgListActivity.this)?
                        1:
                        2, getRefer());
            }
        }

        @Override
        public void onAuthFailure(int errorNo) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            // A 403 logs the user out through the application before the footer and status view
            // are reset.
            if (errorNo == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(SystemMsgListActivity.this)?
                        1:
                        2, getRefer());
            }
        }

        private void setEmptyView() {
            mListView.setHideFooter();
            // The empty state appears only when a first load finds nothing and no rows are shown.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(1, getRefer());
            }
        }
    }

}
