/*
 * Shows a game panel over a live activity where the user joins the current round with one ticket
 * or with a larger batch, and keeps its buttons, join count, progress bar and countdown in step
 * with the round's ZuanzuanLe data. Round status comes in through a GET request (loadData) or
 * through pushed updates, and joins go out as a POST. Both requests are static nested tasks that
 * reach the view through a WeakReference and touch it only while it is still reachable and its
 * activity is not finishing. A new round calls updateNewGame, which resets the panel and then
 * reloads, while updateSameGame only moves progress forward. isSubmit blocks a second join until a
 * join callback clears it, and each status refresh cancels the old countdown timer before
 * updateGameStatus may start a new one.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.content.GameContent;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

public class LiveGameBoardView extends AbsLiveGameView implements View.OnClickListener {

	private static class JoinGameTask extends GsonRequestWrapper<GameContent>{

		public WeakReference<LiveGameBoardView> mWeak;
		/**
		 * Set by post() just before start(), so getPostParams sends the amount chosen in joinGame.
		 */
		public int amount;
		private JoinGameTask(LiveGameBoardView view) {
			mWeak = new WeakReference<LiveGameBoardView>(view);
		}


		@Override
		public String generalUrl() {
			return WaquAPI.getInstance().ZUANZUANLE_JOIN;
		}

		@Override
		public ArrayMap<String, String> getPostParams() {
			// Game fields are added only while the view is reachable; otherwise the request
			// carries just the base parameters.
			ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().ZUANZUANLE_JOIN);
			LiveGameBoardView view = mWeak.get();
			if(view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()){
				params.put("gid", String.valueOf(view.mZuanzuanLe.gid));
				// An empty lsid is sent when the activity has no live object.
				params.put("lsid", view.mAvLiveActivity.getLive() == null ? "" : view.mAvLiveActivity.getLive().lsid);
				params.put("amount", String.valueOf(amount));
			}
			return params;
		}

		public void post(int amount){
			this.amount = amount;
			// 1: POST request
			start(1, GameContent.class);
		}

		@Override
		public void onError(int statusCode, VolleyError error) {
			LiveGameBoardView view = mWeak.get();
			if(view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()){
				// Clearing isSubmit lets joinGame submit again; each of the three callbacks does
				// this whenever the view is still alive.
				view.isSubmit = false;
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}
		}

		@Override
		public void onAuthFailure(int statusCode) {
			LiveGameBoardView view = mWeak.get();
			if(view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()){
				view.isSubmit = false;
				CommonUtil.showToast("参与游戏失败，请稍后重试");
			}
		}

		@Override
		public void onSuccess(GameContent gameContent) {
			LiveGameBoardView view = mWeak.get();
			if(view != null && view.mAvLiveActivity != null && !view.mAvLiveActivity.isFinishing()){
				view.isSubmit = false;
				// A null body, success false or missing data all count as failure; the server's
				// msg is shown when present, otherwise the generic toast.
				if(gameContent == null || !gameContent.success || gameContent.data == null){
					CommonUtil.showToast(gameContent == null || StringUtil.isNull(gameContent.msg) ? 
							"参与游戏失败，请稍后重试" : gameContent.msg);
					return;
				}
				// On success, the join status, joined count and ticket balance all come from the
				// response data.
				view.updateJoinUsers(gameContent.data.status);
				view.mJoinedCountTv.setText(String.valueOf(gameContent.data.hasJoinTimes));
				view.updateFtCount(gameContent.data.ftBalance);
				CommonUtil.showToast(StringUtil.isNotNull(gameContent.msg) ? gameContent.msg : "参与游戏成功");
			}
		}
	}

	/**
	 * Fetches the current round's status; showView decides whether the panel is opened after the
	 * data is filled in.
	 */
	private static class LoadGameInfoTask extends GsonRequestWrapper<GameContent>{

		public WeakReference<LiveGameBoardView> mWeak;
		public boolean showView;
		private LoadGameInfoTask(LiveGameBoardView view, boolean showView){
			mWeak = new WeakReference<LiveGameBoardView>(view);
			this.showView = showView;
		}

		@Override
		public String generalUrl() {
			// The ParamBuilder adds no parameters of its own, so the URL holds only what
			// parseGetUrl builds.
			ParamBuilder params = new ParamBuilder();
			return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().ZUANZUANLE_STATU);
		}

		@Override
		public void onError(int statusCode, VolleyError error) {
			// The error callbacks do not check the view, so the toast appears even after the view
			// is gone.
			CommonUtil.showToast("获取游戏信息失败，请稍后重试");
		}

		@Override
		public void onAuthFailure(int statusCode) {
			CommonUtil.showToast("获取游戏信息失败，请稍后重试");
			// A 403 also logs the user out after the toast.
			if (statusCode == 403) {
				BullApplication.getInstance().logout("");
			}
		}

		@Override
		public void onSuccess(GameContent gameContent) {
			LiveGameBoardView view = mWeak.get();
			if(view != null && !view.mAvLiveActivity.isFinishing()){
				if(gameContent == null || !gameContent.success || gameContent.data == null){
					CommonUtil.showToast(gameContent == null || StringUtil.isNull(gameContent.msg) ? 
						"获取游戏信息失败，请稍后重试" : gameContent.msg);
					return;
				}
				view.mOpenRecordWebview.loadWebUrl(gameContent.data.html5Url);
				ZuanzuanLe mZuanzuanLe = gameContent.data;
				// from is set to 6 so fillData and updateSameGame also refresh the joined-count
				// text for this fetched data.
				mZuanzuanLe.from = 6;
				mZuanzuanLe.type = 3;
				view.fillData(mZuanzuanLe);
				view.updateFtCount(mZuanzuanLe.ftBalance);
				if(showView){
					view.showView();
				}
			}
		}
	}

	public LiveGameBoardView(Context context) {
		super(context);
		initView();
	}

	public LiveGameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LiveGameBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Replaces the current round, refreshes the UI and passes the round to the game helper's
	 * entrance. updateGameStatus runs before the bar is set, so its progress check compares
	 * against the previous progress.
	 */
	private void fillData(ZuanzuanLe zuanzuanLe){
		if(zuanzuanLe == null){
			return;
		}
		mZuanzuanLe = zuanzuanLe;
		updateJoinUsers(mZuanzuanLe.status);
		if(mZuanzuanLe.from == 6){
			mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
		}
		// Cancelled before updateGameStatus, which starts a new timer in status 1, so two
		// countdowns never overlap.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		updateGameStatus();
		// A zero lotteryAmount skips the bar so its max is never set to 0. For example, lottery
		// 100 and jackpot 40 give a bar at 40 of 100.
		if(mZuanzuanLe.lotteryAmount != 0){
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
		}
		mAvLiveActivity.getLiveGameHelper().updateGameEntrance(mZuanzuanLe);
	}

	private void initView() {
		inflate(getContext(), R.layout.include_live_game_board_view, this);
		mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);
		mProgressTV = (TextView) findViewById(R.id.tv_progress);
		mProgressDividerView = findViewById(R.id.view_progress_divider);
		mGameCountDownTv = (TextView) findViewById(R.id.tv_game_count_down);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress); 
		mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
		mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);
		mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);
		setOnClickListener(this);
		mJoinOneBtn.setOnClickListener(this);
		mJoinAllBtn.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order: network, loaded round, status 1, join cap, ticket balance,
	 * batch size, and finally a pending submit. Example: dynamicJoinTimes 5 with ticketCount 3
	 * rejects the batch join but still allows a single join.
	 */
	private void joinGame(boolean joinOne){
		if(!NetworkUtil.isConnected(mAvLiveActivity)){
			CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
			return;
		}
		if(mZuanzuanLe == null){
			CommonUtil.showToast("未请求到游戏信息，请稍后重试");
			return;
		}
		if(mZuanzuanLe.status == 1){
			CommonUtil.showToast("开奖中,请稍后");
			return;
		}
		if(mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes){
			CommonUtil.showToast("本场投入火票已达上限，请下局再来");
			return;
		}
		long ticketCount = mAvLiveActivity.getUserInfo().ticketCount;
		// With no tickets left, rechargeTicket is called instead of sending a request.
		if(ticketCount <= 0){
			rechargeTicket(3);
			return;
		}
		int amount = 1;
		if(!joinOne){
			amount = mZuanzuanLe.dynamicJoinTimes;
			if(amount > ticketCount){
				CommonUtil.showToast("剩余火票不足，请单次参与哦~");
				return;
			}
		}
		// isSubmit is checked after every validation, so rejected clicks never set the flag. It is
		// set before posting so a fast second tap is refused.
		if(isSubmit){
			CommonUtil.showToast("正在提交，请稍后");
			return;
		}
		isSubmit = true;
		new JoinGameTask(this).post(amount);
	}

	/**
	 * The cast to long drops any fraction (12.9 becomes 12) before the balance is written to the
	 * session's current user.
	 */
	private void updateFtCount(double ftCount){
		Session.getInstance().getCurUserInfo().ticketCount = (long) ftCount;
	}

	/**
	 * Only status 0 and 1 change the UI; any other status leaves it as it is.
	 */
	private void updateGameStatus(){
		switch (mZuanzuanLe.status) {
		case 0:
			mJoinOneBtn.setText("投入1火票");
			int canJoinCount = mZuanzuanLe.dynamicJoinTimes;
			// The batch button appears only for more than one ticket. For example,
			// dynamicJoinTimes 5 labels it with 5, and 1 hides it.
			if(canJoinCount > 1){
				mJoinAllBtn.setText(String.format("投入%1$s火票", canJoinCount));
				mJoinAllBtn.setVisibility(View.VISIBLE);
			}else{
				mJoinAllBtn.setVisibility(View.GONE);
			}
			// The text is updated only when the jackpot is not below the bar's current progress,
			// so the shown figure never goes backward.
			if(mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()){
				mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
			}
			mProgressDividerView.setVisibility(View.GONE);
			mGameCountDownTv.setVisibility(View.GONE);
			break;
		case 1:
			mJoinOneBtn.setText("开奖中");
			mJoinAllBtn.setVisibility(View.GONE);
			mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryAmount));
			mProgressDividerView.setVisibility(View.VISIBLE);
			mGameCountDownTv.setVisibility(View.VISIBLE);
			long countdown = mZuanzuanLe.countdownLeft;
			// A timer is started only for a positive countdownLeft; otherwise the countdown text
			// stays visible without ticking.
			if(countdown > 0){
				mCountDownTimer = new GameCountDownTimer(countdown, 10);
				mCountDownTimer.start();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the panel outside the buttons hides it.
		if(v == this){
			hideView();
		}else if(v == mJoinOneBtn){
			joinGame(true);
		}else if(v == mJoinAllBtn){
			joinGame(false);
			// The event is logged even when joinGame returned early. It uses -1 when no round is
			// loaded.
			Analytics.getInstance().event("btncli", "type:join_" + (mZuanzuanLe == null ? -1 : mZuanzuanLe.lotteryAmount));
		}
	}

	@Override
	public void loadData(boolean showView) {
		new LoadGameInfoTask(this, showView).start(GameContent.class);
	}

	/**
	 * For a new round, the progress text is set without the backward check, because progress
	 * starts over. loadData(false) then refetches the status without opening the panel.
	 */
	public void updateNewGame(ZuanzuanLe zuanzuanLe) {
		if(zuanzuanLe == null){
			return;
		}
		mZuanzuanLe = zuanzuanLe;
		updateJoinUsers(mZuanzuanLe.status);
		mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		updateGameStatus();
		if(mZuanzuanLe.lotteryAmount != 0){
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
		}
		loadData(false);
	}

	/**
	 * For the current round, the join count changes only for data marked from 6. The bar moves
	 * only when lotteryAmount is non-zero and the jackpot has not dropped below the shown
	 * progress.
	 */
	public void updateSameGame(ZuanzuanLe zuanzuanLe) {
		if(zuanzuanLe == null){
			return;
		}
		mZuanzuanLe = zuanzuanLe;	
		if(mZuanzuanLe.from == 6){
			mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
		}
		updateJoinUsers(mZuanzuanLe.status);
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		updateGameStatus();
		if(mZuanzuanLe.lotteryAmount != 0 && mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()){
			mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
			mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
		}
	}
}
