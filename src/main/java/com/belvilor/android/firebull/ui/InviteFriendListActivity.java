package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.InviteFriendContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 邀请好友: the friends the current user invited (CardFriendUserView rows with their
 * contributions), paged like the message lists, with the count on top and an action that opens the
 * invite page.
 */
public class InviteFriendListActivity extends BaseTitleBarActivity implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    public BaseTitleBar mTitleBar;
    public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public SimpleRecAdapter mAdapter;
    public TextView mHeaderTv;
    /** Last page returned; its lastPos is the start of the next page, -1 after the last one. */
    public InviteFriendContent mContent;

    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, InviteFriendListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar = initTitleBar(1).setTitle(R.string.task_invite_friend).setWhiteStyle();
        setContentView(R.layout.layer_sys_message_list);
        initView();
        // the badge of new invited friends is read once this list has been opened
        PrefsUtil.saveCommonIntPrefs("flag_invite_count", 0);
        requestLoadData(1);
    }

    private void initView() {
        mTitleBar.setActionText("邀请");
        mTitleBar.mTextAction.setOnClickListener(this);
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mStatusView.setWhiteBackground();

        mAdapter = new SimpleRecAdapter(this, SimpleRecAdapter.VIEW_TYPE_FRIEND, getRefer());
        mListView.setAdapter(mAdapter);

        mHeaderTv = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mHeaderTv.setPadding(padding, padding, padding, padding);
        mHeaderTv.setTextColor(0xFF666666);
        mHeaderTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        mListView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    private void requestLoadData(int loadType) {
        new LoadDataTask(loadType).start(InviteFriendContent.class);
    }

    private void showHeader(InviteFriendContent content) {
        String text = StringUtil.isNotNull(content.title) ? content.title : "已邀请 " + content.total + " 位好友";
        mHeaderTv.setText(text);
        if (mAdapter.getHeaderViewNum() == 0) {
            mAdapter.addHeaderView(mHeaderTv);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<InviteFriendContent> {
        // 1: refresh, 2: next page
        public int mLoadType;

        LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 30);
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_INVITE_LIST_URL);
        }

        @Override
        public void onPreExecute() {
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(InviteFriendContent content) {
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(3, getRefer());
            }
            if (content != null && content.success && !CommonUtil.isEmpty(content.users)) {
                if (mLoadType == 1) {
                    showHeader(content);
                    mAdapter.setList(content.users);
                } else {
                    mAdapter.addAll(content.users);
                }
                mAdapter.notifyDataSetChanged();
                mListView.updateLoadMoreStatus(content.lastPos == -1);
            } else {
                mListView.setHideFooter();
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    mStatusView.setStatus(1, getRefer());
                }
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getRefer());
            }
            showError();
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            showError();
        }

        private void showError() {
            mListView.loadComplete();
            mStatusView.setStatus(3, getRefer());
            mListView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(InviteFriendListActivity.this) ? 1 : 2, getRefer());
            }
        }
    }

    @Override
    public String getRefer() {
        return "pinvite_list";
    }

    /** The title action opens the invite page of the user's room. */
    @Override
    public void onClick(View v) {
        if (v == mTitleBar.mTextAction) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo == null) {
                return;
            }
            Message message = new Message();
            message.url = String.format(WaquAPI.getInstance().TASK_INVITE_FRIEND, userInfo.roomId);
            message.title = getString(R.string.task_invite_friend);
            message.refer = "invite_top";
            message.source = getRefer();
            CommonWebviewActivity.invoke(this, message);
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
        if (mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }
}
