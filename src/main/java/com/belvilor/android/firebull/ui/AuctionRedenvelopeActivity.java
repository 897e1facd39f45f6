/*
 * Lists auctionable red packets with paging and runs a countdown that drives the auction phase.
 * onCreate builds the views, starts timeTasks and loads page one; LoadDataTask fetches 30-item
 * pages, keeps the latest response in mContent (paging cursor, FC balance, fee, error text) and
 * fills the adapter. isStart, set by timeTasks, gates bidding in showCostomView, and the bid flow
 * records the selected row so refreshItem can write the bid result back into it. When the
 * countdown finishes it restarts for the next phase and reloads the list; the timer is cancelled
 * when the activity is left or destroyed.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.AuctionRedContent;
import com.belvilor.android.firebull.content.AuctionRedListContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.extendview.AuctioBidView;
import com.belvilor.android.firebull.ui.extendview.AuctioRankingView;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Calendar;

/**
 * 竞拍红包
 */

public class AuctionRedenvelopeActivity extends BaseActivity implements View.OnClickListener,
		BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	public ImageView mBackIv;
	public TextView mAuctionRuleTv;
	public TextView mAuctionTimerTv;
	public BullRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
	public SimpleRecAdapter mAdapter;
	public AuctionRedListContent mContent;

	public AuctioRankingView mAuctionRankingView;
	public AuctioBidView mAuctionBidView;

	/**
	 * Only one countdown exists at a time: timeTasks creates it only while this is null, and
	 * onFinish clears it before scheduling the next one.
	 */
	public AuctionDifferencelTimer mTimer;
	/**
	 * Milliseconds from now until the next phase boundary, computed by timeTasks.
	 */
	public long timeDifferencel;
	public TextView mFcCountTv;
	/**
	 * True when the current time is past DateHelper.dayOfYear12(); showCostomView allows bids only
	 * then, and the timer label switches to the end countdown.
	 */
	public boolean isStart;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_auction_redenvelope);
		initView();
        timeTasks();
		requestLoadData(1);
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.img_back);
        mAuctionRuleTv = (TextView)findViewById(R.id.tv_auction_rule);
		mAuctionTimerTv = (TextView)findViewById(R.id.tv_auction_timer);
		mFcCountTv = (TextView) findViewById(R.id.tv_fc_count);
		mListView = (BullRecyclerView)this.findViewById(R.id.v_list);
		mRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.v_refresh_layout);
		mStatusView = (LoadStatusView)this.findViewById(R.id.lsv_context);
		mAdapter = new SimpleRecAdapter(this, 30, getRefer());
		mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
		mListView.setSwipeRefreshLayout(mRefreshLayout);
		mListView.setAdapter(mAdapter);

        mBackIv.setOnClickListener(this);
		mAuctionRuleTv.setOnClickListener(this);
		mListView.setOnLoadMoreListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, AuctionRedenvelopeActivity.class));
	}

	private void requestLoadData(int loadTrype) {
		new LoadDataTask(loadTrype).start(AuctionRedListContent.class);
	}

	/**
	 * 倒计时和定时更新
	 */
	private void timeTasks() {
		// Past the dayOfYear12 boundary the countdown targets dayOfYear24 and bidding is open;
		// before it, the countdown targets dayOfYear12 and bidding is closed.
		if (Calendar.getInstance().getTimeInMillis() > DateHelper.dayOfYear12()) {
			timeDifferencel = DateHelper.dayOfYear24() - Calendar.getInstance().getTimeInMillis();
			isStart = true;
		} else {
			timeDifferencel = DateHelper.dayOfYear12() - Calendar.getInstance().getTimeInMillis();
			isStart = false;
		}
		// A difference of zero or less starts no timer, so that phase gets no label updates and no
		// automatic reload.
		if ( mTimer == null && timeDifferencel > 0) {
			mTimer = new AuctionDifferencelTimer(timeDifferencel, 1000);
			mTimer.start();
		}
	}

	/**
	 * @return 获取FC数量
	 */
	public String getMyFcAmount(){
		// Returns the balance string from the latest list response, which refreshItem may
		// overwrite after a bid.
		return mContent.fcAmount;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open ranking view first, then an open bid view, with each press handling
		// one of them; only when neither is shown is the timer cancelled and the activity left.
		if(mAuctionRankingView != null && mAuctionRankingView.isShow()) {
			mAuctionRankingView.hideView();

			return;
		}
		if(mAuctionBidView != null && mAuctionBidView.isShow()) {
			mAuctionBidView.hideView();

			return;
		}
		if(mTimer != null) {
			mTimer.cancel();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise update views
		// and start requests after the activity is gone.
		if(mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mBackIv) {
			finish();
		} else if(v == mAuctionRuleTv) {
            Message message = new Message();
            // The rules page opens in the shared web view activity with its own refer value.
            message.url = WaquAPI.getInstance().AUCTION_RULE;
            message.refer = "pcwv";
            CommonWebviewActivity.invoke(mContext, message);
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
			mListView.setShowFooter();
			requestLoadData(2);
		}
	}

	/**
	 * 网络错误点击刷新数据
	 */
	@Override
	public void onError() {
		requestLoadData(1);
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}

	/**
	 * 刷新竞拍列表数据
	 */
	public void refreshItem(AuctionRedContent auctionRedContent, String fcAmount) {
		// The selected position comes from showCostomView; the adapter's item there (the adapter
		// holds every loaded page) is changed in place with the bid result.
		AuctionRedContent content = (AuctionRedContent) mAdapter.getList().get(mAdapter.getSelectPos());
		// The bid result's fields are copied into the existing item object, so the adapter's list
		// needs no replacement.
		content.amount = auctionRedContent.amount;
		content.num = auctionRedContent.num;
		content.auctionId = auctionRedContent.auctionId;
		content.maxAmount = auctionRedContent.maxAmount;
		content.minAmount = auctionRedContent.minAmount;
		content.myAmount = auctionRedContent.myAmount;
		content.myRanking = auctionRedContent.myRanking;
		mContent.fcAmount = fcAmount;
		// A balance of zero or less redraws every row; otherwise only the row that was bid on is
		// redrawn.
		if(Long.parseLong(mContent.fcAmount) <= 0) {
			mAdapter.notifyAllChanged();
		} else {
			mAdapter.notifyChanged(mAdapter.getSelectPos());
		}
		mFcCountTv.setText(String.format(getString(R.string.available_fc), mContent.fcAmount));
	}

	/**
	 * 出价view 排名view
	 * @param type 1：竞拍排名 其他：出价
	 * @param auctionRedContent
	 * @param index 当前位置
	 */
	public void showCostomView(int type, AuctionRedContent auctionRedContent, int index){
		// Type 1 opens the ranking view for any row at any time; other types open the bid view,
		// which needs an open auction phase and a positive FC balance, else checkErrMsg is shown
		// as a toast.
		if(type == 1) {
			// Each overlay view is created once and reused; one already visible is hidden and then
			// shown again with the new row's data.
			if(mAuctionRankingView == null) {
				mAuctionRankingView = new AuctioRankingView(mContext);
			}
			if(mAuctionRankingView.isShow()) {
				mAuctionRankingView.hideView();
			}
			mAuctionRankingView.showAuctioBidView(auctionRedContent);
		} else {
			if(!isStart) {
				return;
			}
			if(StringUtil.isNull(mContent.fcAmount) || Long.parseLong(mContent.fcAmount) <= 0) {
				CommonUtil.showToast(mContent.checkErrMsg);
				return;
			}
			// The index is stored before the bid view opens; refreshItem reads it back to find the
			// row to update.
			mAdapter.setSelectPos(index);
			if(mAuctionBidView == null) {
				mAuctionBidView = new AuctioBidView(mContext);
			}
			if(mAuctionBidView.isShow()) {
				mAuctionBidView.hideView();
			}
			mAuctionBidView.showAuctioBidView(auctionRedContent, mContent.auctionFee, mContent.fcAmount);
		}
	}

	private class LoadDataTask extends GsonRequestWrapper<AuctionRedListContent> {

		/**
		 * The initial 2 is always overwritten by the constructor.
		 */
		public int mLoadType = 2;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		public void onPreExecute() {
			if (mLoadType == 1) {
                // Every full reload, including the one started when the timer finishes, shows the
                // refresh spinner.
                mRefreshLayout.setRefreshing(true);
				mListView.setHideFooter();
			}
		}

		@Override
		public String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", 30);
			// start carries the previous response's lastPos only for appended pages; e.g. a first
			// page returning lastPos 30 makes the next request size 30 from start 30.
			if (mContent != null && mLoadType != 1) {
				paramBuilder.append("start", mContent.lastPos);
			}
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().POST_LIST_AUCTION_RED);
		}

		@Override
		public void onSuccess(AuctionRedListContent content) {
			// mContent takes every response, so the balance, fee, error text and cursor all
			// reflect the newest page.
			mContent = content;
			mListView.loadComplete();
			// The FC balance label is refreshed only on full reloads that return a non-empty
			// balance.
			if (mLoadType == 1 && content != null && StringUtil.isNotNull(mContent.fcAmount)) {
				mFcCountTv.setText(String.format(getString(R.string.available_fc), mContent.fcAmount));
			}
			if (mLoadType == 1) {
				mStatusView.setStatus(3, getRefer());
			}
			if (mContent == null || CommonUtil.isEmpty(mContent.auctionRedPackList)) {
                // An empty appended page only hides the footer, while an empty first page goes
                // through setEmptyView, which sets status 1 when no rows exist.
                if(mLoadType == 1) {
                    setEmptyView();
                } else {
                    mListView.setHideFooter();
                }
				return;
			}

			if (mLoadType == 1) {
				mAdapter.setList(mContent.auctionRedPackList);
			} else {
				mAdapter.addAll(mContent.auctionRedPackList);
			}
			mAdapter.notifyDataSetChanged();
			// True is passed exactly when lastPos is -1, the same end condition onMore checks
			// before requesting more.
			mListView.updateLoadMoreStatus(mContent.lastPos == -1 ? true : false);

		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			// A failed first load with no rows picks status 1 when connected and 2 when offline; a
			// failed later page keeps the rows already shown.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(AuctionRedenvelopeActivity.this) ? 1 : 2, getRefer());
			}
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.loadComplete();
			mStatusView.setStatus(3, getRefer());
			// Auth failures are handled exactly like request errors here, with no logout.
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(NetworkUtil.isConnected(AuctionRedenvelopeActivity.this) ? 1 : 2, getRefer());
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
		return null;
	}

	private class AuctionDifferencelTimer extends CountDownTimer{

		/**
		 * @param millisInFuture    总时间
		 * @param countDownInterval 间隔时间，这里指每隔一秒调用一次onTick
		 */
		private AuctionDifferencelTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/*活动开始结束倒计时*/
		@Override
		public void onTick(long millisUntilFinished) {
			// Worked example: 3,725,000 ms gives second 3725, minute 62 and hour 1, then minute 2
			// and second 5, shown as 01:02:05; hours are not wrapped at 24.
			long second = millisUntilFinished / 1000;
			long minute = second / 60;
			long hour = minute / 60;
			minute -= hour * 60;
			second = second % 60;
			String hourString = String.valueOf(hour);
			// Each part is zero-padded to two digits.
			if (hour < 10) {
				hourString = "0" + hourString;
			}
			String minuteString = String.valueOf(minute);
			if (minute < 10) {
				minuteString = "0" + minuteString;
			}
			String secondString = String.valueOf(second);
			if (second < 10) {
				secondString = "0" + secondString;
			}

			if(mAuctionTimerTv != null) {
				// The label prefix tells whether the countdown runs to the end of the auction
				// (isStart) or to its start.
				if(isStart) {
					mAuctionTimerTv.setText("结束倒计时：" + hourString + ":" + minuteString + ":" + secondString);
				} else {
					mAuctionTimerTv.setText("开始倒计时：" + hourString + ":" + minuteString + ":" + secondString);
				}
			}
		}

		@Override
		public void onFinish() {
			if(mAuctionTimerTv != null) {
				// The check on the label view skips the restart once views are gone; clearing
				// mTimer first lets timeTasks pass its null check and start the next phase's
				// countdown, after which the list is reloaded for the new phase.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				timeTasks();
				requestLoadData(1);
			}
		}
	}
}
