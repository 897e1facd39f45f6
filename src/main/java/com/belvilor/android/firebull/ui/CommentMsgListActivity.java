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
 * 评论消息列表: the comments other users wrote on the current user's videos (or replies to
 * theirs); a row opens the video. Same paging as the sibling message lists.
 */
public class CommentMsgListActivity extends BaseTitleBarActivity implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Views are bound in initView, which onCreate calls before any load starts.
     */
    public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    /**
     * Last page returned; its lastPos drives the next page's start and tells onMore whether more
     * pages exist. Null before the first success, or when the server sends nothing.
     */
    public SysMessageContent mContent;

    private void initView() {
        initTitleBar(1).setTitle("评论").setWhiteStyle();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);


        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();

        mAdapter = new SimpleRecAdapter(this, SimpleRecAdapter.VIEW_TYPE_COMMENT_MESSAGE, getRefer());
        mListView.setAdapter(mAdapter);
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, CommentMsgListActivity.class);
        activity.startActivity(intent);
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * 1 reloads from the first page and replaces the list; 2 appends the page after
     * mContent.lastPos.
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
            if (mLoadType == 1) {
                // The full-page status is set only while the list is still empty, so a
                // pull-to-refresh over existing items keeps them visible.
                if (CommonUtil.isEmpty(mAdapter.getList()))
                    mStatusView.setStatus(0, getRefer());
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(SysMessageContent response) {
            mContent = response;
            mListView.loadComplete();

            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            // A null body or an empty messages list both go to setEmptyView, which for a load-more
            // only hides the footer and leaves the shown items as they are.
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // A lastPos of -1 marks the last page; onMore checks the same value before asking
                // for more.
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
            // The full-page error shows only on a refresh with nothing listed; status 1 when the
            // device is online, 2 when offline. Otherwise the failure leaves the current items in
            // place.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(CommentMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public void onError(int tag, VolleyError error) {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(CommentMsgListActivity.this) ? 1 : 2, getRefer());
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            // A refresh omits start so it always begins at the first page, even though mContent
            // still holds the old position.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_COMMENT_MESSAGE_URL);
        }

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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_sys_message_list);
        initView();
        registListener();
        requestLoadData(1);
    }

    @Override
    public String getRefer() {
        return "pmsg_comment";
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
        // Load-more needs at least one item and a known, non-final lastPos; this keeps it from
        // firing before the first page arrives or after the last one.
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
