/*
 * A pop-up panel that shows the bid ranking for one auction in a pull-to-refresh list that pages
 * as you scroll. showAuctioBidView stores the auction, asks for the first page and attaches the
 * panel over the Activity's content area. LoadDataTask fetches pages of 30, sending the previous
 * reply's lastPos as the start of the next page. Load type 1, used for the first load, refreshes
 * and retries, replaces the list; load type 2 appends to it. A click that reaches this view
 * removes the panel and clears the adapter.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.AuctionRedContent;
import com.belvilor.android.firebull.content.AuctionRedListContent;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class AuctioRankingView extends LinearLayout implements View.OnClickListener, BullRecyclerView.OnPullDownListener,
		LoadStatusView.OnLoadErrorListener{

	public SwipeRefreshLayout mRefreshLayout;
	public BullRecyclerView mListView;
	public LoadStatusView mStatusView;
	public SimpleRecAdapter mAdapter;

	/**
	 * mRedConent is the auction being ranked. mContent is the latest page reply, whose lastPos is
	 * the paging cursor, with -1 meaning there are no more pages.
	 */
	public AuctionRedContent mRedConent;
	public AuctionRedListContent mContent;

	public Context mContext;

	/**
	 * The three constructors do the same setup. Pull-down and load-more callbacks come back to
	 * this view, and the status view's retry calls onEmptyError or onError.
	 */
	public AuctioRankingView(Context context) {
		super(context);
		LinearLayout.inflate(getContext(), R.layout.include_auction_ranking_view, this);
		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new SimpleRecAdapter(getContext(), 31, "");
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
		setOnClickListener(this);

		mContext = context;
	}

	public AuctioRankingView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		LinearLayout.inflate(getContext(), R.layout.include_auction_ranking_view, this);
		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new SimpleRecAdapter(getContext(), 31, "");
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
		setOnClickListener(this);

		mContext = context;
	}

	public AuctioRankingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LinearLayout.inflate(getContext(), R.layout.include_auction_ranking_view, this);
		mListView = (BullRecyclerView) findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mAdapter = new SimpleRecAdapter(getContext(), 31, "");
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
		setOnClickListener(this);

		mContext = context;
	}

	public void showAuctioBidView(AuctionRedContent content){
		if (content == null){
			return;
		}
		// This must be set before the request starts, because generalUrl reads auctionId from it.
		// Like the bid panel, this needs an Activity context and must not already be attached.
		mRedConent = content;
		requestLoadData(1);

		ViewGroup content1 = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
		content1.addView(this);
	}

	// requestType: 1 = 首次加载/刷新, 2 = 加载更多
	private void requestLoadData(int requestType) {
		new LoadDataTask(requestType).start(AuctionRedListContent.class);
	}

	/**
	 * Clearing the adapter means a later show starts from an empty list, while the first-page
	 * request loads.
	 */
	public void hideView(){
		if (!isShow()){
			return;
		}

		if (mAdapter != null){
			mAdapter.clean();
		}

		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(this);
	}

	public boolean isShow(){
		return getParent() != null;
	}

	@Override
	public void onClick(View v) {
		hideView();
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
		// Load more only when rows exist, a reply has been received and that reply gave a next
		// cursor.
		if (mAdapter == null || mAdapter.getCount() <= 0 || mContent == null || mContent.lastPos == -1) {
			return;
		}
		mListView.setShowFooter();
		requestLoadData(2);
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	private class LoadDataTask extends GsonRequestWrapper<AuctionRedListContent> {

		/**
		 * Defaults to load-more until the constructor sets the type passed in.
		 */
		public int mLoadType = 2;

		public LoadDataTask(int requestType) {
			mLoadType = requestType;
		}

		@Override
		public void onPreExecute() {
			// Only first loads and refreshes show the refresh spinner and hide the footer.
			if (mLoadType == 1) {
				mRefreshLayout.setRefreshing(true);
				mListView.setHideFooter();
			}
		}

		@Override
		public String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 30);
			pb.append("auctionId", mRedConent.auctionId);

			// First loads omit start, so the server returns the first page. Later pages continue
			// from the previous lastPos.
			if (mContent != null && mLoadType != 1) {
				pb.append("start", mContent.lastPos);
			}
			String url = WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().POST_AUCTION_RANKING);
			return url;
		}

		@Override
		public void onSuccess(AuctionRedListContent t) {
			// Stores the reply before the paging check, so the next onMore reads this page's
			// lastPos.
			mContent = t;
			mListView.loadComplete();

			if (mLoadType == 1) {
				mStatusView.setStatus(3, "");
			}

			if (mContent != null && !CommonUtil.isEmpty(mContent.rankingList)) {
				if (mLoadType == 1) {
					mAdapter.setList(mContent.rankingList);
				} else {
					mAdapter.addAll(mContent.rankingList);
				}
				mAdapter.notifyDataSetChanged();
				// Passes true only when lastPos is -1, that is, when no further page exists.
				mListView.updateLoadMoreStatus(mContent.lastPos != -1 ? false : true);
			} else {
				// An empty first page shows the empty state. An empty later page only hides the
				// footer and keeps the rows already loaded.
				if (mLoadType == 1) {
					setEmptyView();
				} else {
					mListView.setHideFooter();
				}
			}
		}

		@Override
		public void onError(int statusCode, VolleyError e) {
			mListView.loadComplete();
			mStatusView.setStatus(3, "");
			mListView.setHideFooter();
			// The error state is shown only when a first load left the list empty, and the status
			// chosen depends on whether the device is connected. A failed later page keeps the
			// rows already loaded.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, "");
			}
		}

		@Override
		public void onAuthFailure(int statusCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, "");
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, "");
			}
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(1, "");
			}
		}
	}
}
