/*
 * Shows a paged list of dividend messages loaded from GET_DIVIDEND_MSG_URL into a
 * SimpleRecAdapter. A first load happens on create, on pull to refresh, and on retries from the
 * status view; it requests 30 items with no offset and replaces the list. onMore requests the next
 * 30 from the previous response's lastPos and appends them. mContent holds the latest response and
 * is shared by generalUrl, onSuccess and onMore, and a lastPos of -1 marks the end of the data.
 * Every callback calls loadComplete so the loading state is cleared on success, error and auth
 * failure.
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
 * 分红
 *
 */
public class ShareMoneyMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	public LoadStatusView mStatusView;
	public SimpleRecAdapter mAdapter;
	public SysMessageContent mContent;
	public BullRecyclerView mListView;
	public SwipeRefreshLayout mRefreshLayout;

	public static void invoke(Activity activity){
		activity.startActivity(new Intent(activity, ShareMoneyMsgListActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sys_message_list);
		initView();
		registListener();
		requestLoadData(LoadDataTask.LOAD_TYPE_FIRST);
	}

	private void initView() {
		initTitleBar(1).setTitle(R.string.s_msg_share_money).setWhiteStyle();
		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mStatusView.setWhiteBackground();
		mAdapter = new SimpleRecAdapter(this, 9, getRefer());
		mListView.setAdapter(mAdapter);
	}

	private void registListener(){
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public String getRefer() {
		return "pmsg_dividend";
	}

	@Override
	public void onClick(View v) {

	}
	
	private void requestLoadData(int type) {
		new LoadDataTask(type).start(SysMessageContent.class);
	}

	private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {
		private static final int LOAD_TYPE_FIRST = 1;
		private static final int LOAD_TYPE_MORE = 2;
		/**
		 * The default is never used, because the constructor always overwrites it.
		 */
		public int mLoadType = LOAD_TYPE_MORE;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		public String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", 30);

			// First loads and loads with no earlier response send no start, so paging begins at
			// the top. If the last response had lastPos 30, a more-load sends size 30 and start
			// 30.
			if (mContent != null && mLoadType != LOAD_TYPE_FIRST) {
				paramBuilder.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_DIVIDEND_MSG_URL);
		}

		@Override
		public void onSuccess(SysMessageContent content) {
            // Replaced even by an empty page, so the next onMore checks the newest lastPos, or
            // stops when the response is null.
            mContent = content;
            mListView.loadComplete();
            if (mLoadType == LOAD_TYPE_FIRST) {
                mStatusView.setStatus(3, getRefer());
            }
            if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {

                // A first load replaces the rows, and a more-load appends to them.
                if (mLoadType == LOAD_TYPE_FIRST) {
                    mAdapter.setList(mContent.messages);
                } else {
                    mAdapter.addAll(mContent.messages);
                }
                mAdapter.notifyDataSetChanged();
                // Passes true when lastPos is -1, the same end marker that onMore checks.
                mListView.updateLoadMoreStatus(mContent.lastPos == -1);
            } else {
                setEmptyView();
            }
        }

		/**
		 * Hides the footer on an empty page. Status 1 is set only for a first load with an empty
		 * adapter, so an empty later page keeps the rows already shown.
		 */
		private void setEmptyView() {
			mListView.setHideFooter();
			if (mLoadType == LOAD_TYPE_FIRST && mAdapter.getCount() == 0) {
				mStatusView.setStatus(1, getRefer());
			}
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.loadComplete();
			// Status 3 is set first. For a first load with no rows it is then replaced by 2 when
			// NetworkUtil reports no connection, or by 1 otherwise; rows already shown stay
			// visible.
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if (mLoadType == LOAD_TYPE_FIRST && mAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(ShareMoneyMsgListActivity.this) ? 2 : 1, getRefer());
			}
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			// A 403 also logs the user out through BullApplication; the status handling that
			// follows is the same as in onError.
			if (errorCode == 403) {
				BullApplication.getInstance().logout(getRefer());
			}

			mListView.setHideFooter();
			if (mLoadType == LOAD_TYPE_FIRST && mAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(ShareMoneyMsgListActivity.this) ? 2 : 1, getRefer());
			}
		}

		@Override
		public void onPreExecute() {
			// Only first loads show the refresh spinner. More-loads have already shown the footer
			// in onMore.
			if (mLoadType == LOAD_TYPE_FIRST) {
				mRefreshLayout.setRefreshing(true);
				mListView.setHideFooter();
			}
		}
	}

	@Override
	public void onMore() {
		// Paging is requested only after a load has filled the adapter and while lastPos is not
		// -1, so no request is made before the first page or past the end.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
			mListView.setShowFooter();
			requestLoadData(LoadDataTask.LOAD_TYPE_MORE);
		}
	}

	@Override
	public void onRefresh() {
		// onRefresh, onEmptyError and onError all restart from the first page and replace the
		// list.
		requestLoadData(LoadDataTask.LOAD_TYPE_FIRST);
	}
	
	@Override
	public void onEmptyError() {
		requestLoadData(LoadDataTask.LOAD_TYPE_FIRST);
	}

	@Override
	public void onError() {
		requestLoadData(LoadDataTask.LOAD_TYPE_FIRST);
	}

}
