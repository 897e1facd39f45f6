/*
 * Lists gift messages in pages of 30 from the gift message endpoint. A type-1 load comes from the
 * first load, a pull-down refresh or either retry; it sends no start parameter and replaces the
 * adapter list. A type-2 load comes from onMore; it sends start=mContent.lastPos and appends to
 * the list. mContent holds the last response and drives paging, and a lastPos of -1 marks the end
 * for both updateLoadMoreStatus and onMore. An auth failure with code 403 also logs the user out.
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
 * 礼物消息列表
 */
public class GiftMsgListActivity extends BaseTitleBarActivity implements View.OnClickListener,
		BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	public BullRecyclerView mListView;
	public SwipeRefreshLayout mRefreshLayout;
	public SimpleRecAdapter mAdapter;

	public LoadStatusView mStatusView;

	/**
	 * Latest page response; its lastPos is the cursor for the next type-2 request.
	 */
	public SysMessageContent mContent;

	@Override
	public String getRefer() {
		return "pmsg_gift";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sys_message_list);
		initView();

		registListener();

		requestLoadData(1);
	}

	private void initView() {
		initTitleBar(1).setTitle(R.string.s_msg_get_gift).setWhiteStyle();
		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mListView.setMode(BullRecyclerView.MODE_LINEAR, R.drawable.bg_divider_vertical_tran_3, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mAdapter = new SimpleRecAdapter(this, 10, getRefer());
		mListView.setAdapter(mAdapter);
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, GiftMsgListActivity.class);
		activity.startActivity(intent);
	}

	private void registListener() {
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	private void requestLoadData(int type) {
		LoadDataTask gdt = new LoadDataTask(type);
		gdt.start(SysMessageContent.class);
	}

	private class LoadDataTask extends GsonRequestWrapper<SysMessageContent> {

		public int mLoadType = 2;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		public String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 30);
			// If the previous response had lastPos 42, onMore builds size=30&start=42; a refresh
			// ignores lastPos and asks for the first page.
			if (mContent != null && mLoadType != 1) {
				pb.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_GIFT_MESSAGE_URL);
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			if (errorCode == 403) {
				// 登录失效，注销退出
				BullApplication.getInstance().logout(getRefer());
			}
			mListView.setHideFooter();
			// Status 1 if connected and 2 if offline, shown only on a type-1 load over an empty
			// list.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(GiftMsgListActivity.this) ? 1
						: 2, getRefer());
			}
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(1, getRefer());
			}
		}

		@Override
		public void onSuccess(SysMessageContent response) {
			// Overwritten even with null, and a null here makes onMore stop paging, since it
			// requires mContent.
			mContent = response;
			//加载完毕
			mListView.loadComplete();

			if (mLoadType == 1) {
				mStatusView.setStatus(3, getRefer());
			}
			
			// A type-2 page with no messages ends in setEmptyView, which then only hides the
			// footer, because its status check needs type 1.
			if (mContent != null && !CommonUtil.isEmpty(mContent.messages)) {
				if (mLoadType == 1) {
					mAdapter.setList(mContent.messages);
				} else {
					mAdapter.addAll(mContent.messages);
				}

				mAdapter.notifyDataSetChanged();
				// A lastPos of -1 tells the list there is no further page.
				mListView.updateLoadMoreStatus(mContent.lastPos == -1);
				return;
			}
			setEmptyView();
		}

		@Override
		public void onPreExecute() {
			if (mLoadType == 1) {
				// The loading status appears only over an empty list, so a refresh keeps the
				// existing rows visible.
				if (CommonUtil.isEmpty(mAdapter.getList())) {
					mStatusView.setStatus(0, getRefer());
				}
				mListView.setHideFooter();
			}

		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(GiftMsgListActivity.this) ? 1
						: 2, getRefer());
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onError() {
		requestLoadData(1);
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
		// Paging needs rows on screen, a previous response and a lastPos other than -1; otherwise
		// reaching the end does nothing. The footer shown here is hidden again by onError,
		// onAuthFailure and the empty-result path.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
			mListView.setShowFooter();
			requestLoadData(2);
		}
	}
}
