/*
 * Shows a paged list of follow notifications. onCreate builds the views, makes this activity the
 * list's load-more listener and the status view's retry listener, then starts a full load. Each
 * request is a LoadDataTask: load type 1 replaces the adapter's list, and load type 2 appends the
 * next 30-item page starting at the previous response's lastPos. The latest response is kept in
 * mContent and decides whether more pages may be requested. Pull refresh, error retry and empty
 * retry all restart from the first page.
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
 * 关注我的
 */
public class AttentionMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener,
		BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	public BullRecyclerView mListView;
	public LoadStatusView mStatusView;
	public SimpleRecAdapter mAdapter;
	/**
	 * Last response received; its lastPos is the paging cursor read by onMore and generalUrl, and
	 * a value of -1 means there is no further page.
	 */
	public SysMessageContent mContent;

	private void initView() {
		initTitleBar(1).setTitle(R.string.s_msg_attention_me).setWhiteStyle();

		mListView = (BullRecyclerView)this.findViewById(R.id.v_list);
		SwipeRefreshLayout mRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView)this.findViewById(R.id.lsv_context);
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);

		mStatusView.setWhiteBackground();
		mAdapter = new SimpleRecAdapter(this, 4, getRefer());
		mListView.setAdapter(mAdapter);
	}

	public static void invoke(Activity activity) {
		activity.startActivity(new Intent(activity, AttentionMsgListActivity.class));
	}

	private void registListener() {
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_sys_message_list);
		initView();
		registListener();
		// Load type 1 fetches the first page without a start parameter.
		requestLoadData(1);
	}

	@Override
	public void onClick(View v) {
	}

	private void requestLoadData(int loadType) {
		new LoadDataTask(loadType).start(SysMessageContent.class);
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
		// Paging needs a shown first page and a cursor; before any response, or with lastPos -1,
		// nothing is requested and the footer is not shown.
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

	private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

		public int mLoadType;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		public void onPreExecute() {
			// Only a full reload touches the status view, and only when nothing is listed yet, so
			// a pull refresh keeps the old rows visible while loading.
			if (mLoadType == 1) {
				if (CommonUtil.isEmpty(mAdapter.getList())) {
					mStatusView.setStatus(0, getRefer());
				}

				mListView.setHideFooter();
			}
		}

		@Override
		public String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", 30);
			// The start cursor is sent only for load type 2; e.g. after a response with lastPos 30
			// the next page asks for size 30 from start 30, while a refresh omits start and begins
			// at the top.
			if (mContent != null && mLoadType != 1) {
				paramBuilder.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_FOLLOW_ME_MESSAGE_URL);
		}

		@Override
		public void onSuccess(SysMessageContent content) {
			// mContent is replaced by every response, including appended pages, so its lastPos
			// always follows the newest page.
			mContent = content;
			mListView.loadComplete();
			if (mLoadType == 1) {
				mStatusView.setStatus(3, getRefer());
			}
			// An empty or missing page returns here without touching the adapter; setEmptyView
			// shows status 1 only on a full reload that leaves no rows.
			if (mContent == null || CommonUtil.isEmpty(mContent.messages)) {
				setEmptyView();
				return;
			}

			if (mLoadType == 1) {
				mAdapter.setList(mContent.messages);
			} else {
				mAdapter.addAll(mContent.messages);
			}
			mAdapter.notifyDataSetChanged();
            // The flag passed is true exactly when lastPos is -1, the same end-of-data condition
            // onMore checks.
            mListView.updateLoadMoreStatus(mContent.lastPos != -1 ? false : true);

		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			// A fallback status is chosen only when a first-page load leaves the list empty: 1 if
			// the device is connected, 2 otherwise; a failed appended page leaves the existing
			// rows as they are.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(AttentionMsgListActivity.this) ? 1 : 2, getRefer());
			}
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			// A 403 logs the user out through the application object before the list status is
			// handled.
			if (errorCode == 403) {
				BullApplication.getInstance().logout(getRefer());
			}
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(AttentionMsgListActivity.this) ? 1 : 2, getRefer());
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
	public String getRefer() {
		return "pmsg_fans";
	}

}
