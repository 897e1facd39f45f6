/*
 * Shows the head-to-head PK panel inside a live room. The panel has a vote bar with both sides'
 * ticket counts, up to three top supporters per side, a countdown, win/fail/draw or ready badges,
 * a rematch button and a shortcut into the opposing anchor's room. Callers push each PkGame state
 * through pkAgain, pkReady, pkEnd, pkGiveUp, showPkMatchView and updatePkProgress. These store the
 * game in mPkGame, which the click handlers and the countdown read later. Which side counts as
 * "mine" is decided by comparing the hosting room's uid with anchorInfo.uid. The host context must
 * be an AvLiveActivity.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.firebull.live.task.LivePkTask;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class LivePkView extends RelativeLayout implements View.OnClickListener {
	public ImageView mPkLeftResultIv;
	public ImageView mPkRightResultIv;
	public ImageView mPkDogfallResultIv;
	public TextView mPkTimerTv;
	public SeekBar mPkSeekBar;
	public TextView mMineTicketTv;
	public TextView mAdverseTicketTv;
	public LinearLayout mPkRightTopLayout;
	public LinearLayout mPkLeftTopLayout;
	public CircleImageView mLeftFirstUserIv ;
	public CircleImageView mLeftSecondUserIv;
	public CircleImageView mLeftThirdUserPicIv;

	public CircleImageView mRightFirstUserIv ;
	public CircleImageView mRightSecondUserIv;
	public CircleImageView mRightThirdUserIv;

	public RelativeLayout mLiveJumpLayout;
	public TextView mLiveJumpAnchorNameTv;
	public TextView mPkAgainTv;

	/**
	 * Last game pushed in. It is null until a show or rematch call, and null again after pkGiveUp.
	 * Every click handler returns early while it is null.
	 */
	public PkGame mPkGame;
	/**
	 * Running countdown; pkGiveUp is the only place that also clears the reference.
	 */
	public PkCountDownTimer mCountDownTimer;
	public AvLiveActivity mAvActivity;
	public LivePkMatchView mLivePkMatchView;
	public RelativeLayout mPkTopLayout;
	/**
	 * Stream id of the opposing anchor's room, set by showPkMatchView(PkGame, int) and read by the
	 * jump click.
	 */
	public String mJumpLsid;
	/**
	 * Set by pkReady and cleared after a successful rematch request; doPkAgainAction refuses to
	 * send while it is false.
	 */
	public boolean hasReady;

	public LivePkView(Context context) {
		super(context);
		init();
	}

	public LivePkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LivePkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The cast means this view can only be created with an AvLiveActivity as its context; any
		// other context throws ClassCastException.
		mAvActivity = (AvLiveActivity) getContext();
		inflate(mAvActivity, R.layout.include_pk_view, this);
		mPkTopLayout = (RelativeLayout) findViewById(R.id.rlayiout_pk_container);
		mPkLeftResultIv = (ImageView) findViewById(R.id.img_right_pk_result);
		mPkRightResultIv = (ImageView) findViewById(R.id.img_left_pk_result);
		mPkDogfallResultIv = (ImageView) findViewById(R.id.img_pk_dogfall_result);
		mPkTimerTv = (TextView) findViewById(R.id.tv_pk_timer);
		mPkSeekBar = (SeekBar) findViewById(R.id.seekbar_pk);
		mMineTicketTv = (TextView) findViewById(R.id.tv_pk_mine_ticket);
		mAdverseTicketTv = (TextView) findViewById(R.id.tv_pk_adverse_ticket);
		mPkLeftTopLayout = (LinearLayout) findViewById(R.id.llayout_pk_left_top);
		mLeftFirstUserIv = (CircleImageView) findViewById(R.id.cir_left_first_user_pic);
		mLeftSecondUserIv = (CircleImageView) findViewById(R.id.cir_left_second_user_pic);
		mLeftThirdUserPicIv = (CircleImageView) findViewById(R.id.cir_left_third_user_pic);

		mPkRightTopLayout = (LinearLayout) findViewById(R.id.llayout_pk_right_top);
		mRightFirstUserIv = (CircleImageView) findViewById(R.id.cir_right_first_user_pic);
		mRightSecondUserIv = (CircleImageView) findViewById(R.id.cir_right_second_user_pic);
		mRightThirdUserIv = (CircleImageView) findViewById(R.id.cir_right_third_user_pic);
		mLiveJumpLayout = (RelativeLayout) findViewById(R.id.rlayout_live_jump);
		mLiveJumpAnchorNameTv = (TextView) findViewById(R.id.tv_pk_anchor_name);
		mPkAgainTv = (TextView) findViewById(R.id.tv_pk_again);
		mPkAgainTv.setOnClickListener(this);
		mPkLeftTopLayout.setOnClickListener(this);
		mPkRightTopLayout.setOnClickListener(this);
		mLiveJumpLayout.setOnClickListener(this);

		// The bar only displays the vote split, so dragging it is switched off.
		mPkSeekBar.setEnabled(false);
	}

	/**
	 * Hides all badges, then shows either the draw badge or a win/fail pair, offers the button to
	 * anchors and stops the countdown. The timer is cancelled but its reference is kept.
	 */
	public void pkEnd(PkGame pkGame) {
		mPkLeftResultIv.setVisibility(View.GONE);
		mPkDogfallResultIv.setVisibility(View.GONE);
		mPkRightResultIv.setVisibility(View.GONE);

		// An empty winnerUid means a draw, so only the draw badge is shown.
		if(StringUtil.isNull(pkGame.winnerUid)) {
			mPkDogfallResultIv.setVisibility(View.VISIBLE);
		}else {
			mPkLeftResultIv.setVisibility(View.VISIBLE);
			mPkRightResultIv.setVisibility(View.VISIBLE);
			// The winner is compared with the room's anchor uid. A match puts the win image on
			// mPkLeftResultIv and fail on mPkRightResultIv; otherwise it is the reverse.
			if(mAvActivity.getLive().anchor.uid.equals(pkGame.winnerUid)){
				mPkLeftResultIv.setImageResource(R.mipmap.ic_pk_win);
				mPkRightResultIv.setImageResource(R.mipmap.ic_pk_fail);
			}else {
				mPkLeftResultIv.setImageResource(R.mipmap.ic_pk_fail);
				mPkRightResultIv.setImageResource(R.mipmap.ic_pk_win);
			}
		}

		// Only anchors get the button. The anchorInfo side gets the rematch label and the invited
		// side the ready label, matching the two actions in onClick.
		if(Session.getInstance().getCurUserInfo().isLiveCreater) {
			if (isCurAnchorPkCreater(pkGame)) {
				mPkAgainTv.setText("再战一次");
			}else {
				mPkAgainTv.setText("准备");
			}
			mPkAgainTv.setVisibility(View.VISIBLE);
		}

		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mPkTimerTv.setVisibility(View.GONE);
	}

	/**
	 * Starts a new round. The game is stored before updatePkProgress, which reads mPkGame, and
	 * then the match view and countdown restart.
	 */
	public void pkAgain(PkGame pkGame) {
		this.mPkGame = pkGame;
		mPkLeftResultIv.setVisibility(View.GONE);
		mPkRightResultIv.setVisibility(View.GONE);
		mPkDogfallResultIv.setVisibility(View.GONE);
		updatePkProgress(pkGame);
		showPkMatchView();
	}

	/**
	 * Stops and drops the timer and forgets the game, so later clicks return early.
	 */
	public void pkGiveUp() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		mPkLeftResultIv.setVisibility(View.GONE);
		mPkDogfallResultIv.setVisibility(View.GONE);
		mPkRightResultIv.setVisibility(View.GONE);
		mPkAgainTv.setVisibility(View.GONE);

		mPkGame = null;
	}

	/**
	 * Unlocks doPkAgainAction. The ready badge goes on the right when this room is the anchorInfo
	 * side, and on the left otherwise.
	 */
	public void pkReady(PkGame pkGame) {
		hasReady = true;
		mPkDogfallResultIv.setVisibility(View.GONE);
		if (isCurAnchorPkCreater(pkGame)) {
			mPkRightResultIv.setVisibility(View.VISIBLE);
			mPkRightResultIv.setImageResource(R.mipmap.ic_pk_ready);
		} else {
			mPkLeftResultIv.setVisibility(View.VISIBLE);
			mPkLeftResultIv.setImageResource(R.mipmap.ic_pk_ready);
		}
	}

	/**
	 * Opens the panel at height pkViewH. mPkGame is assigned first because both the private
	 * showPkMatchView and updatePkProgress read it rather than the argument.
	 */
	public void showPkMatchView(PkGame pkGame, int pkViewH) {
		this.mPkGame = pkGame;
		mPkTopLayout.getLayoutParams().height = pkViewH;
		showPkMatchView();
		updatePkProgress(pkGame);
		mLiveJumpLayout.setVisibility(View.VISIBLE);
		// The jump target is always the other anchor: invitedAnchorInfo when this room is the
		// anchorInfo side, anchorInfo otherwise.
		if (isCurAnchorPkCreater(mPkGame)) {
			PkUserInfo pkInvitedAnchor = mPkGame.invitedAnchorInfo;
			mJumpLsid = pkInvitedAnchor.lsid;
			mLiveJumpAnchorNameTv.setText(pkInvitedAnchor.nickName);
		} else {
			PkUserInfo pkAnchor = mPkGame.anchorInfo;
			mJumpLsid = pkAnchor.lsid;
			mLiveJumpAnchorNameTv.setText(pkAnchor.nickName);
		}
	}

	public void updatePkProgress(final PkGame pkGame) {
		// Reads the stored mPkGame, which must already be set, and skips refreshing once it
		// reports pkEnd.
		if("pkEnd".equals(mPkGame.pkStatus)) return;
		updatePkProgressBar(pkGame);
	}

	public void updatePkProgressBar(PkGame pkGame) {
		// Fills the bar on a 0..100 scale with this room's share, then sets the ticket labels and
		// avatars.
		int totalTicket = pkGame.anchorInfo.ticket + pkGame.invitedAnchorInfo.ticket;
		int mineTicket;
		int adverseTicket;
		int indexCount =  100;
		mPkSeekBar.setMax(indexCount);
		// With no tickets yet, the bar sits at the midpoint, 50.
		if (totalTicket <= 0) {
			mPkSeekBar.setProgress(indexCount / 2);
		} else {
			int index = 0;
			if (isCurAnchorPkCreater(pkGame)) {
				// Integer percent of this room's tickets: for example, 30 of 30+70 gives 3000/100
				// = 30.
				index = (100 * pkGame.anchorInfo.ticket) / totalTicket;
			} else {
				index = (100 * pkGame.invitedAnchorInfo.ticket) / totalTicket;
			}

			// 进度修正
			if (index == 0) {
				// The ends are pulled in to 3 and 97 so both sides keep a visible slice. For
				// example, 1 against 199 gives 100/200 = 0, shown as 3.
				mPkSeekBar.setProgress(3);
			} else if (index == 100) {
				mPkSeekBar.setProgress(97);
			} else {
				mPkSeekBar.setProgress(index);
			}
		}
		
		// This room's own side always goes on the left, in both the ticket label and the avatar
		// rows.
		if (isCurAnchorPkCreater(pkGame)) {
			mineTicket = pkGame.anchorInfo.ticket;
			adverseTicket = pkGame.invitedAnchorInfo.ticket;
			showTopUser(pkGame.pkTopUsers,pkGame.pkInvitedTopUsers);
		} else {
			mineTicket = pkGame.invitedAnchorInfo.ticket;
			adverseTicket = pkGame.anchorInfo.ticket;
			showTopUser(pkGame.pkInvitedTopUsers,pkGame.pkTopUsers);
		}

		mMineTicketTv.setText(String.format("我方 %1$s", mineTicket));
		mAdverseTicketTv.setText(String.format("%1$s 对方", adverseTicket));
	}

	/**
	 * True when the hosting room's uid equals anchorInfo.uid, meaning this room is the anchorInfo
	 * side rather than the invited side.
	 */
	private boolean isCurAnchorPkCreater(PkGame pkGame) {
		return mAvActivity.getLive().uid.equals(pkGame.anchorInfo.uid);
	}

	private void showPkMatchView() {
		mPkTimerTv.setVisibility(View.GONE);
		// An ended game gets no match view or timer, and any running countdown is stopped.
		if("pkEnd".equals(mPkGame.pkStatus)) {
			if(mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			return;
		}
		// The match view is created once and reused across rounds.
		if(mLivePkMatchView == null) {
			mLivePkMatchView = new LivePkMatchView(mAvActivity);
		}
		// The view is detached first, because adding a view that still has a parent throws
		// IllegalStateException.
		if(mLivePkMatchView.getParent() != null) {
			((ViewGroup)mLivePkMatchView.getParent()).removeView(mLivePkMatchView);
		}
		mLivePkMatchView.setPkInfo(mPkGame);
		mPkTopLayout.addView(mLivePkMatchView);
		mLivePkMatchView.showView();
		long pkRemainingTime = mPkGame.endRemainingTime;
		// Without a positive endRemainingTime, the duration comes from the sp_pk_time preference,
		// which defaults to 600000 ms and shows as 10:00.
		if(pkRemainingTime <= 0) {
			pkRemainingTime = PrefsUtil.getCommonLongPrefs("sp_pk_time", 10 * 60 * 1000);
		}

		mPkTimerTv.setText(DateUtil.formatDate(pkRemainingTime,"mm:ss"));
		mPkTimerTv.setVisibility(View.VISIBLE);
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// The previous countdown was cancelled just above, so only one timer drives mPkTimerTv.
		mCountDownTimer = new PkCountDownTimer(pkRemainingTime,1000);
		mCountDownTimer.start();
	}

	/**
	 * All slots are hidden first, then one to three are shown in list order. Entries past the
	 * third are ignored, and a null or empty list leaves that side blank.
	 */
	private void showTopUser( List<PkUserInfo> pkLeftUserList, List<PkUserInfo> pkRightUserList) {
		findViewById(R.id.rlayout_pk_left_third_user).setVisibility(View.GONE);
		findViewById(R.id.rlayout_pk_left_second_user).setVisibility(View.GONE);
		findViewById(R.id.rlayout_pk_left_first_user).setVisibility(View.GONE);
		if(!CommonUtil.isEmpty(pkLeftUserList)) {

			// The list is non-empty here, so this branch means exactly one entry.
			if (pkLeftUserList.size() <= 1) {
				findViewById(R.id.rlayout_pk_left_first_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(0).picAddress, mLeftFirstUserIv);
			} else if (pkLeftUserList.size() <= 2) {
				findViewById(R.id.rlayout_pk_left_first_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_left_second_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(0).picAddress, mLeftFirstUserIv);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(1).picAddress, mLeftSecondUserIv);
			} else {
				findViewById(R.id.rlayout_pk_left_first_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_left_second_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_left_third_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(0).picAddress, mLeftFirstUserIv);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(1).picAddress, mLeftSecondUserIv);
				ImageLoaderUtil.loadImage(pkLeftUserList.get(2).picAddress, mLeftThirdUserPicIv);
			}
		}

		findViewById(R.id.rlayout_pk_right_first_user).setVisibility(View.GONE);
		findViewById(R.id.rlayout_pk_right_second_user).setVisibility(View.GONE);
		findViewById(R.id.rlayout_pk_right_third_user).setVisibility(View.GONE);
		if(!CommonUtil.isEmpty(pkRightUserList)) {

			if (pkRightUserList.size() <= 1) {
				findViewById(R.id.rlayout_pk_right_first_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkRightUserList.get(0).picAddress, mRightFirstUserIv);
			} else if (pkRightUserList.size() <= 2) {
				findViewById(R.id.rlayout_pk_right_first_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_right_second_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkRightUserList.get(0).picAddress, mRightFirstUserIv);
				ImageLoaderUtil.loadImage(pkRightUserList.get(1).picAddress, mRightSecondUserIv);
			} else {
				findViewById(R.id.rlayout_pk_right_first_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_right_second_user).setVisibility(View.VISIBLE);
				findViewById(R.id.rlayout_pk_right_third_user).setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadImage(pkRightUserList.get(0).picAddress, mRightFirstUserIv);
				ImageLoaderUtil.loadImage(pkRightUserList.get(1).picAddress, mRightSecondUserIv);
				ImageLoaderUtil.loadImage(pkRightUserList.get(2).picAddress, mRightThirdUserIv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only anchors can use the button: the anchorInfo side sends a rematch request, the
		// invited side a ready signal.
		if(v == mPkAgainTv) {
			if(mPkGame == null) return;
			if(Session.getInstance().getCurUserInfo().isLiveCreater) {
				if(isCurAnchorPkCreater(mPkGame)) {
					doPkAgainAction();
				}else {
					doPkReadyAction();
				}
			}
		}else if(v == mPkLeftTopLayout) {
			if(mPkGame == null) return;
			// The left row belongs to this room, so it opens this side's rank page; the right row
			// opens the opponent's.
			if(isCurAnchorPkCreater(mPkGame)) {
				mAvActivity.getLiveGameHelper().showLivePkRankView(getPkUrl(mPkGame.anchorInfo));
			}else {
				mAvActivity.getLiveGameHelper().showLivePkRankView(getPkUrl(mPkGame.invitedAnchorInfo));
			}
		}else if(v == mPkRightTopLayout) {
			if(mPkGame == null) return;
			if(isCurAnchorPkCreater(mPkGame)) {
				mAvActivity.getLiveGameHelper().showLivePkRankView(getPkUrl(mPkGame.invitedAnchorInfo));
			}else {
				mAvActivity.getLiveGameHelper().showLivePkRankView(getPkUrl(mPkGame.anchorInfo));
			}
		}else if(v == mLiveJumpLayout) {
			if(mPkGame == null) return;
			// Without a target stream id the jump does nothing, and anchors never jump.
			if(StringUtil.isNull(mJumpLsid)) return;

			if(Session.getInstance().getCurUserInfo().isLiveCreater) {
				return;
			}

			Live live = mAvActivity.getLive();
			// The target room is fetched only when it differs from the current one. A null current
			// live also falls through to the already-in-room toast.
			if(live != null && !mJumpLsid.equals(live.lsid)) {
				getLiveInfoData();
			}else {
				CommonUtil.showToast(mAvActivity, R.string.live_has_in_room, Toast.LENGTH_SHORT);
			}

			// Logged for every viewer click that passes the checks above, including the toast
			// case.
			Analytics.getInstance().event("btncli", "type:skip_room");
		}
	}

	/**
	 * Sends the ready signal for the anchorInfo room's stream. On success the button is hidden
	 * until pkEnd shows it again; on error the returned code is shown as it is.
	 */
	private void doPkReadyAction() {
		new LivePkTask().pkReady(mPkGame.anchorInfo.lsid,mPkGame.invitedAnchorInfo.uid, new LivePkTask.OnLivePkCallBack() {
			@Override
			public void onSuccess() {
				mPkAgainTv.setVisibility(View.GONE);
				UIUtils.INSTANCE.showShortMessage(mAvActivity, "发送成功");
			}

			@Override
			public void onError(final String code) {
				UIUtils.INSTANCE.showShortMessage(mAvActivity, code);
			}
		});
	}

	private void doPkAgainAction() {
		// A rematch is refused locally until pkReady has recorded the opponent as ready.
		if(!hasReady) {
			UIUtils.INSTANCE.showShortMessage(mAvActivity, "对方还未准备,无法再战");
			return;
		}
		new LivePkTask().pkAgain(mAvActivity.getLive().lsid,mPkGame.invitedAnchorInfo.uid, new LivePkTask.OnLivePkCallBack() {
			@Override
			public void onSuccess() {
				// Cleared so the next rematch again needs a fresh ready signal.
				hasReady = false;
				mPkAgainTv.setVisibility(View.GONE);
				UIUtils.INSTANCE.showShortMessage(mAvActivity, "发送成功");
			}

			@Override
			public void onError(final String code) {
				UIUtils.INSTANCE.showShortMessage(mAvActivity, code);
			}
		});
	}

	/**
	 * Ticks once a second, rewriting mPkTimerTv as mm:ss, and asks for the game to end when time
	 * runs out.
	 */
	private class PkCountDownTimer extends CountDownTimer {
		private PkCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 125000 ms gives 125 s, minute 2 and second 5, shown as 02:05.
			long totalSecound = millisUntilFinished/1000;
			long leftMinute = totalSecound/60;
			long leftSecound = totalSecound%60;

			String second;
			String minute;
			if(leftMinute < 10) {
				// Adding int 0 to a String concatenates, giving a leading zero: 0 + "7" is "07".
				minute = 0 + String.valueOf(leftMinute);
			}else {
				minute = String.valueOf(leftMinute);
			}

			if(leftSecound < 10) {
				second = 0 + String.valueOf(leftSecound);
			}else {
				second = String.valueOf(leftSecound);
			}

			mPkTimerTv.setText(minute.concat(":").concat(second));
		}

		@Override
		public void onFinish() {
			mPkTimerTv.setVisibility(View.GONE);
			// Only anchors send the end request, and only while a game is stored. The anchorInfo
			// side passes its own room's stream id, the invited side passes anchorInfo's; both
			// pass the invited uid and no callback.
			if(Session.getInstance().getCurUserInfo().isLiveCreater) {
				if(mPkGame != null) {
					if(isCurAnchorPkCreater(mPkGame)) {
						new LivePkTask().pkEnd(mAvActivity.getLive().lsid, mPkGame.invitedAnchorInfo.uid, null);
					}else {
						new LivePkTask().pkEnd(mPkGame.anchorInfo.lsid, mPkGame.invitedAnchorInfo.uid, null);
					}
				}
			}
		}
	}

	/**
	 * Returns the PK_TOP_URL base alone for a null user or null uid; otherwise ?anchorId=<uid> is
	 * appended.
	 */
	private String getPkUrl(PkUserInfo pkUser) {
		if(pkUser == null) {
			return WaquAPI.getInstance().PK_TOP_URL;
		}
		StringBuilder pkUrl = new StringBuilder(WaquAPI.getInstance().PK_TOP_URL);
		if(StringUtil.isNotNull(pkUser.uid)) {
			pkUrl.append("?");
			pkUrl.append("anchorId=".concat(pkUser.uid));
		}
		return pkUrl.toString();
	}

	public PkGame getPkGame() {
		return mPkGame;
	}

	/**
	 * Looks up the room by mJumpLsid and enters it only when liveStatus is 100. A missing live
	 * shows a retry toast, any other status shows a closed toast, and a failed lookup shows
	 * nothing.
	 */
	private void getLiveInfoData() {
		new LiveInfoTask(mAvActivity, mJumpLsid,false,true, new LiveInfoTask.LiveInfoListener() {

			@Override
			public void onGetLiveInfoSuccess(final LiveUserInfoContent liveUserInfoContent) {
				if(liveUserInfoContent == null || liveUserInfoContent.live == null) {
					CommonUtil.showToast(mAvActivity, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
					return;
				}

				if(liveUserInfoContent.live.liveStatus == 100) {
					LiveUtil.gotoLive(mAvActivity, liveUserInfoContent.live);
				}else {
					CommonUtil.showToast(mAvActivity, R.string.live_has_closed, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onGetLiveInfoFail() {

			}
		}).start(LiveUserInfoContent.class);
	}
}
