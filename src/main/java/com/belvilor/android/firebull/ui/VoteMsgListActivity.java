/*
 * Shows a paged list of vote messages. onCreate binds the views, wires the listeners and starts a
 * first load. Pull-to-refresh and error retries reload from the start, while reaching the list end
 * appends the next page. Each load is a LoadDataTask whose load type (1 replaces, 2 appends)
 * decides the URL, the status-view changes and how results reach the adapter. The last response is
 * kept in mContent, and its lastPos both supplies the next page's start and, at -1, marks that no
 * further page exists.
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

public class VoteMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener, BullRecyclerView.OnPullDownListener,
		LoadStatusView.OnLoadErrorListener {
	public BullRecyclerView mListView;
	public SimpleRecAdapter mAdapter;
	public SysMessageContent mContent;
	public SwipeRefreshLayout mRefreshLayout;
	public LoadStatusView mStatusView;

	private void initView(){
		initTitleBar(1).setTitle(R.string.s_msg_vote).setWhiteStyle();
		// ====refresh====
		mListView = (BullRecyclerView)findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView)findViewById(R.id.lsv_context);
		mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mStatusView.setWhiteBackground();

		mAdapter = new SimpleRecAdapter(this, 5, getRefer());
		mListView.setAdapter(mAdapter);
	}

	public static void invoke(Activity activity){
		Intent intent = new Intent(activity, VoteMsgListActivity.class);
		activity.startActivity(intent);
	}
	
	private void registListener(){
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	private void requestLoadData(final int loadType) {
		new LoadDataTask(loadType).start(SysMessageContent.class);
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sys_message_list);
		initView();
		registListener();
		// Type 1 asks for the first page without a start parameter.
		requestLoadData(1);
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
		// Paging only proceeds once a non-null response is held whose lastPos is not -1, so
		// nothing is requested before the first success or after the last page.
		if(mAdapter != null && mAdapter.getCount() > 0){
			if(mContent != null && mContent.lastPos != -1){
				mListView.setShowFooter();
				requestLoadData(2);
			}
		}
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}
	
	/**
	 * 加载数据
	 */
	private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

		/**
		 * The constructor always overwrites this default.
		 */
		public int mLoadType = 2;

		public LoadDataTask(int loadType){
			mLoadType = loadType;
		}

		@Override
		public String generalUrl() {
			ParamBuilder param = new ParamBuilder();
			param.append("size", 30);
			// For example, after a response with lastPos 30, a type-2 load sends size 30 and start
			// 30, while a type-1 load sends only size 30 and so restarts from the top.
			if(mContent != null && mLoadType != 1){
				param.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().GET_VOTE_MESSAGE_URL);
		}

		@Override
		public void onAuthFailure(int errorType) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			// The status is first reset to 3; only a failed first-page load with an empty list
			// then switches it to 1 or 2, depending on connectivity.
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(VoteMsgListActivity.this) ? 1 : 2, getRefer());
			}
		}

		@Override
		public void onError(int errorType, VolleyError error) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(VoteMsgListActivity.this) ? 1 : 2, getRefer());
			}
		}

		@Override
		public void onPreExecute() {
			if(mLoadType == 1){
				// A refresh over existing items leaves them visible instead of showing status 0.
				if(CommonUtil.isEmpty(mAdapter.getList())){
					mStatusView.setStatus(0, getRefer());
				}
				mListView.setHideFooter();
			}
		}

		@Override
		public void onSuccess(SysMessageContent tmpContent) {
			// The response is stored even when null, which makes onMore stop requesting pages
			// until a later load succeeds.
			mContent = tmpContent;
			mListView.loadComplete();
			if(mLoadType == 1){
				mStatusView.setStatus(3, getRefer());
			}
			if(mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
				if(mLoadType == 1){
					mAdapter.setList(mContent.messages);
				}else{
					mAdapter.addAll(mContent.messages);
				}
				mAdapter.notifyDataSetChanged();
				// Passing true once lastPos is -1 tells the list that no more pages remain.
				mListView.updateLoadMoreStatus(mContent.lastPos == -1);
			}else{
				setEmptyView();
			}
		}

		private void setEmptyView(){
			mListView.setHideFooter();
			// An empty type-2 page only hides the footer and keeps the items already shown.
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(1, getRefer());
			}
		}
	}

	@Override
	public String getRefer() {
		// This tag is passed to the adapter and to every status-view update.
		return "pmsg_vote";
	}
}
