/*
 * Shows a live-room game board where the viewer joins a pooled round and sees its progress, joined
 * count and draw countdown. Round data arrives either from LoadWinFBInfoTask or from outside
 * through updateNewGame and updateSameGame. Each of these stores the round in mZuanzuanLe and
 * redraws the buttons, progress text and bar through updateGameStatus. Button clicks go through
 * joinGameWinFB, which runs its checks before JoinWinFBTask posts the join, and the isSubmit flag
 * blocks a second join until a callback clears it. Both request tasks hold the view only weakly
 * and stop early once it is collected or its activity is finishing.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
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

public class LiveFBGameBoardView extends AbsLiveGameView implements View.OnClickListener{

    public LiveFBGameBoardView(Context context) {
        super(context);
        initView();
    }

    public LiveFBGameBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveFBGameBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so the layout is inflated and all child views are looked up
     * before any data method runs. The fill and update methods use these fields without null
     * checks.
     */
    private void initView() {
        inflate(getContext(), R.layout.include_live_fb_game_board_view, this);
        mJoinedCountTv = (TextView) findViewById(R.id.tv_join_count);
        mProgressTV = (TextView) findViewById(R.id.tv_progress);
        mProgressDividerView = findViewById(R.id.view_progress_divider);
        mGameCountDownTv = (TextView) findViewById(R.id.tv_game_count_down);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_game_progress);
        mJoinOneBtn = (Button) findViewById(R.id.btn_join_one);
        mJoinAllBtn = (Button) findViewById(R.id.btn_join_all);
        mOpenRecordWebview = (CommonWebView) findViewById(R.id.record_webview);
        // Registering the board itself lets a tap on its background reach onClick, where v == this
        // hides it.
        setOnClickListener(this);
        mJoinOneBtn.setOnClickListener(this);
        mJoinAllBtn.setOnClickListener(this);
    }

    @Override
    public void loadData(boolean showView) {
        // The request completes asynchronously. showView is carried into the task so that the
        // board is shown only after a successful load, never on an error.
        new LoadWinFBInfoTask(this, showView).start(GameContent.class);
    }

    /**
     * A null round is ignored and leaves the previous round and views in place.
     */
    private void fillDataWinFB(ZuanzuanLe zuanzuanLe) {
        if (zuanzuanLe == null) {
            return;
        }
        mZuanzuanLe = zuanzuanLe;
        updateJoinUsers(mZuanzuanLe.status);
        // from 6 is set by LoadWinFBInfoTask just before calling here, so the joined count text is
        // replaced only for data from that request.
        if (mZuanzuanLe.from == 6) {
            mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
        }
        // Any running countdown is cancelled and dropped first, so a status 1 round gets a fresh
        // timer from updateGameStatus instead of two timers ticking together.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }


        updateGameStatus();

        if (mZuanzuanLe.lotteryAmount != 0) {
            // Max is set before progress, so a jackpot above the previous round's amount is not
            // clamped to that old max. Updates with a zero lotteryAmount leave the bar untouched.
            mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
            mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
        }
        // mAvLiveActivity is dereferenced without a check, so it must be set before any load
        // completes; the same round object is passed to the entrance update.
        mAvLiveActivity.getLiveGameHelper().updateWinFBEntrance(zuanzuanLe);
    }

    /**
     * Fetches the current round with a GET whose URL carries the common parameter list. The weak
     * reference lets the view be collected while the request is in flight.
     */
    private static class LoadWinFBInfoTask extends GsonRequestWrapper<GameContent> {
        public WeakReference<LiveFBGameBoardView> mWeak;
        public boolean showView = false;

        private LoadWinFBInfoTask(LiveFBGameBoardView liveFBGameBoardView, boolean showView) {
            mWeak = new WeakReference<>(liveFBGameBoardView);
            this.showView = showView;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().WINFB_STATU);
        }

        @Override
        public void onSuccess(GameContent game) {
            LiveFBGameBoardView liveFBGameBoardView = mWeak.get();
            if (liveFBGameBoardView == null) {
                return;
            }

            if (liveFBGameBoardView.mAvLiveActivity.isFinishing()) {
                return;
            }
            // A response is used only when success is true and data is present; anything else
            // shows the server message, or a fixed fallback when the message is empty.
            if (game != null && game.success && game.data != null) {
                liveFBGameBoardView.mOpenRecordWebview.loadWebUrl(game.data.html5Url);
                ZuanzuanLe zuanzuanLe = game.data;
                // Tagging the data with from 6 is what makes fillDataWinFB replace the joined
                // count, and the tagged object is also what reaches the entrance update.
                zuanzuanLe.from = 6;
                zuanzuanLe.type = 4;
                liveFBGameBoardView.fillDataWinFB(zuanzuanLe);
                if(showView){
                    liveFBGameBoardView.showView();
                }
            } else {
                String errorMsg = (game == null || StringUtil.isNull(game.msg)? "获取游戏信息失败，请稍后重试" : game.msg);
                CommonUtil.showToast(errorMsg);
            }
        }

        /**
         * Unlike onSuccess, the error callbacks never look at the view, so their toast appears
         * even after the view is gone; onAuthFailure also logs out on a 403.
         */
        @Override
        public void onError(int errorCode, VolleyError error) {
            CommonUtil.showToast("获取游戏信息失败，请稍后重试");
        }

        @Override
        public void onAuthFailure(int errorNo) {
            CommonUtil.showToast("获取游戏信息失败，请稍后重试");
            if (errorNo == 403) {
                BullApplication.getInstance().logout("");
            }
        }
    }


    /**
     * Each guard returns with a toast, in this order: no network, no round loaded yet, round
     * drawing (status 1), joins already at the limit. Example: hasJoinTimes 5 with maxJoinTimes 5
     * blocks both buttons.
     */
    private void joinGameWinFB(boolean isJoinOnce) {
        if (!NetworkUtil.isConnected(mAvLiveActivity)) {
            CommonUtil.showToast(mAvLiveActivity.getString(R.string.net_error));
            return;
        }
        // 是否获取游戏游戏信息
        if (mZuanzuanLe == null) {
            CommonUtil.showToast("未请求到游戏信息，请稍后重试");
            return;
        }

        //是否正在开奖
        if (mZuanzuanLe.status == 1) {
            CommonUtil.showToast("开奖中,请稍后");
            return;
        }

        // 是否可以投入
        if (mZuanzuanLe.hasJoinTimes >= mZuanzuanLe.maxJoinTimes) {
            CommonUtil.showToast("本场投入火晶已达上限，请下局再来");
            return;
        }


        // The single button always joins 1; the other joins dynamicJoinTimes, the same count that
        // updateGameStatus prints on its label.
        int joinTimes = isJoinOnce ? 1 : mZuanzuanLe.dynamicJoinTimes;

        // 是否是提交状态，避免重复提交
        if (isSubmit) {
            CommonUtil.showToast("正在提交，请稍后");
            return;
        }
        // Set right before the post and cleared only by JoinWinFBTask callbacks that find the view
        // alive and its activity running.
        isSubmit = true;


        // 提交投入请求
        new JoinWinFBTask(this).post(joinTimes);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            hideView();
        } else if (v == mJoinOneBtn) {
            joinGameWinFB(true);
        } else if (v == mJoinAllBtn) {
            joinGameWinFB(false);
            // The event is sent even when joinGameWinFB returned early on a guard; it records
            // lotteryAmount, or -1 when no round has been loaded.
            Analytics.getInstance().event("btncli", "type:join_" + (mZuanzuanLe == null ? -1 : mZuanzuanLe.lotteryAmount));
        }
    }

    /**
     * Posts a join for the current round. post stores amount before the request starts, so
     * getPostParams can read it.
     */
    private static class JoinWinFBTask extends GsonRequestWrapper<GameContent> {
        public int amount;
        public WeakReference<LiveFBGameBoardView> mWeak;

        private JoinWinFBTask(LiveFBGameBoardView liveFBGameBoardView) {
            mWeak = new WeakReference<>(liveFBGameBoardView);
        }

        public void post(int amount) {
            this.amount = amount;
            start(Request.Method.POST, GameContent.class);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().WINFB_JOIN;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the common set for the join URL. gid, lsid and amount are added only
            // while the view and an unfinished activity are reachable; otherwise the base set is
            // sent alone.
            ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().WINFB_JOIN);
            LiveFBGameBoardView liveFBGameBoardView = mWeak.get();
            if (liveFBGameBoardView != null && liveFBGameBoardView.mAvLiveActivity != null && !liveFBGameBoardView.mAvLiveActivity.isFinishing()) {
                params.put("gid", String.valueOf(liveFBGameBoardView.mZuanzuanLe.gid));
                // lsid falls back to an empty string when no live session is attached.
                params.put("lsid",liveFBGameBoardView.mAvLiveActivity.getLive() == null ? "" : liveFBGameBoardView.mAvLiveActivity.getLive().lsid );
                params.put("amount", String.valueOf(amount));
            }
            return params;
        }

        @Override
        public void onSuccess(GameContent game) {
            LiveFBGameBoardView liveFBGameBoardView = mWeak.get();
            if (liveFBGameBoardView == null) {
                return;
            }
            if (liveFBGameBoardView.mAvLiveActivity == null || liveFBGameBoardView.mAvLiveActivity.isFinishing()) {
                return;
            }
            // Cleared before the response is inspected, so success and failure both re-enable
            // joining.
            liveFBGameBoardView.isSubmit = false;
            if (game != null && game.success && game.data != null) {
                // A successful join refreshes the users, the joined count text and the stored
                // ticket balance, but mZuanzuanLe is not replaced. Its hasJoinTimes, which the
                // limit check reads, therefore stays as it was until the next round update.
                liveFBGameBoardView.updateJoinUsers(game.data.status);
                liveFBGameBoardView.mJoinedCountTv.setText(String.valueOf(game.data.hasJoinTimes));

                liveFBGameBoardView.updateFtCount(game.data.ftBalance);

                String errorMsg = StringUtil.isNotNull(game.msg) ? game.msg : "参与游戏成功";
                CommonUtil.showToast(errorMsg);
            } else {
                // A failure whose message contains the insufficient-balance text calls
                // rechargeTicket(4) instead of showing a toast.
                if (game != null && game.msg != null && game.msg.contains("余额不足")) {
                    liveFBGameBoardView.rechargeTicket(4);
                } else {
                    String errorMsg = (game == null || StringUtil.isNull(game.msg) ? "参与游戏失败，请稍后重试" : game.msg);
                    CommonUtil.showToast(errorMsg);
                }
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            LiveFBGameBoardView liveFBGameBoardView = mWeak.get();
            if (liveFBGameBoardView == null) {
                return;
            }
            if (liveFBGameBoardView.mAvLiveActivity == null || liveFBGameBoardView.mAvLiveActivity.isFinishing()) {
                return;
            }
            liveFBGameBoardView.isSubmit = false;

            CommonUtil.showToast("参与游戏失败，请稍后重试");
        }

        @Override
        public void onAuthFailure(int errorNo) {
            LiveFBGameBoardView liveFBGameBoardView = mWeak.get();
            if (liveFBGameBoardView == null) {
                return;
            }
            if (liveFBGameBoardView.mAvLiveActivity == null || liveFBGameBoardView.mAvLiveActivity.isFinishing()) {
                return;
            }
            liveFBGameBoardView.isSubmit = false;

            CommonUtil.showToast("参与游戏失败，请稍后重试");
        }
    }


    /**
     * Runs when a new round starts. The progress text is written straight from the new amounts,
     * skipping the progress guard in updateGameStatus, and a full reload follows without showing
     * the board.
     */
    public void updateNewGame(ZuanzuanLe zuanzuanLe) {
        if (zuanzuanLe == null) {
            return;
        }
        mZuanzuanLe = zuanzuanLe;
        updateJoinUsers(mZuanzuanLe.status);
        mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));

        updateGameStatus();
        if (mZuanzuanLe.lotteryAmount != 0) {
            mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
            mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
        }

        loadData(false);
    }

    /**
     * Runs for updates within the same round, and the bar only moves forward. With a current
     * progress of 50, a jackpotAmount of 30 leaves both progress and max untouched.
     */
    public void updateSameGame(ZuanzuanLe zuanzuanLe) {
        if (zuanzuanLe == null) {
            return;
        }

        mZuanzuanLe = zuanzuanLe;

        if (mZuanzuanLe.from == 6) {
            mJoinedCountTv.setText(String.valueOf(mZuanzuanLe.hasJoinTimes));
        }

        updateJoinUsers(mZuanzuanLe.status);

        updateGameStatus();

        if (mZuanzuanLe.lotteryAmount != 0) {
            if (mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()) {
                mProgressBar.setProgress(mZuanzuanLe.jackpotAmount);
                mProgressBar.setMax(mZuanzuanLe.lotteryAmount);
            }
        }
    }

    private void updateFtCount(double ftBalance) {
        // The cast truncates toward zero, so a balance of 12.9 is stored as 12.
        Session.getInstance().getCurUserInfo().ticketCount = (long)ftBalance;
    }

    private void updateGameStatus() {
        // Only statuses 0 and 1 are handled; any other value leaves every control as it was.
        switch (mZuanzuanLe.status) {
            case 0:
                mJoinOneBtn.setText("投入1火晶");
                int dynamicJoinTimes = mZuanzuanLe.dynamicJoinTimes;
                // The second button is shown only when more than one join can be made at once.
                // With a dynamicJoinTimes of 1 it would repeat the first button.
                if (dynamicJoinTimes > 1) {
                    mJoinAllBtn.setText(String.format("投入%1$s火晶", dynamicJoinTimes));
                    mJoinAllBtn.setVisibility(VISIBLE);
                } else {
                    mJoinAllBtn.setVisibility(GONE);
                }
                // Comparing with the bar's current progress keeps a stale lower amount from
                // overwriting the text. For example, progress 50 with jackpotAmount 40 keeps the
                // old text.
                if (mZuanzuanLe.jackpotAmount >= mProgressBar.getProgress()) {
                    mProgressTV.setText(String.format(mAvLiveActivity.getString(R.string.zuanzuanle_progress), mZuanzuanLe.jackpotAmount, mZuanzuanLe.lotteryAmount));
                }
                mProgressDividerView.setVisibility(GONE);
                mGameCountDownTv.setVisibility(GONE);
                break;
            case 1:
                mJoinOneBtn.setText("开奖中");
                mJoinAllBtn.setVisibility(GONE);
                // While drawing, the progress text shows only the target amount, and the divider
                // and countdown views become visible.
                mProgressTV.setText(String.valueOf(mZuanzuanLe.lotteryAmount));
                mProgressDividerView.setVisibility(VISIBLE);
                mGameCountDownTv.setVisibility(VISIBLE);
                // A timer starts only for a positive countdownLeft, with 10 as the second
                // argument, and any earlier timer is cancelled first. A zero or negative value
                // leaves the countdown view shown without a new timer.
                if (mZuanzuanLe.countdownLeft > 0) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = new GameCountDownTimer(mZuanzuanLe.countdownLeft, 10);
                    mCountDownTimer.start();
                }
                break;
        }
    }

}
