/*
 * Tracks the live room's mini game views and the two game entrance labels, creating each view on
 * demand from the activity. Incoming ZuanzuanLe updates flow through updateGameInfo and
 * updateWinFBInfo, which compare them with the last game seen (mCurZzL or mCurWinFb). They push
 * same-round or newer-round data into the matching board if it is on screen, then refresh the
 * entrance text. Older rounds are dropped. The label TextViews must be set by the caller before
 * entrance updates can show anything.
 */
package com.belvilor.android.firebull.live.helper;

import android.widget.TextView;

import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.LiveFBGameBoardView;
import com.belvilor.android.firebull.live.txy.view.LiveGameBoardView;
import com.belvilor.android.firebull.live.view.LiveFeedBullGameView;
import com.belvilor.android.firebull.live.view.LiveOpView;
import com.belvilor.android.firebull.live.view.LivePkRankView;
import com.belvilor.android.firebull.live.view.LiveWinEightGameView;
import com.belvilor.android.framework.utils.LogUtil;

public class LiveGameHelper {

    public AvLiveActivity mAvLiveActivity;

    public LiveFeedBullGameView mFeedBullGameView;
    /**
     * Board opened by showGameView type 3; it is the board refreshed by updateGameInfo.
     */
    public LiveGameBoardView liveGameBoardView;
    public LiveFBGameBoardView mLiveFBGameView;
    public LiveWinEightGameView mWinEightGameView;

    public LiveOpView mLiveOpView;
    public LivePkRankView mLivePkRankView;

    public TextView mZzlTotalAmoundTv;
    public TextView mHotDrillCountTv;
    /**
     * Last game accepted by updateGameInfo, or set directly through updateGameEntrance, which may
     * also set it to null.
     */
    public ZuanzuanLe mCurZzL;
    /**
     * Last game accepted by updateWinFBInfo, feeding the board opened by showGameView type 4.
     */
    public ZuanzuanLe mCurWinFb;

    public LiveGameHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    public void refreshFeedBullGame() {
        if (mFeedBullGameView != null && mFeedBullGameView.isShowing()) {
            mFeedBullGameView.refreshWebView();
        }
    }

    public void refreshWinEightGame() {
        if (mWinEightGameView != null && mWinEightGameView.isShowing()) {
            mWinEightGameView.refreshWebView();
        }
    }

    public void setHotDrillCountTv(TextView textView) {
        mHotDrillCountTv = textView;
    }

    public void setZzlTotalAmountTv(TextView textView) {
        mZzlTotalAmoundTv = textView;
    }

    /**
     * Builds a new view on every call, replacing the earlier reference, so refreshFeedBullGame
     * only reaches the latest one.
     */
    public void showFeedBullGameView() {
        mFeedBullGameView = new LiveFeedBullGameView(mAvLiveActivity);
        mFeedBullGameView.showView(true);
    }

    /**
     * Only types 3 and 4 open a board; any other value does nothing. Each board is created once
     * and then reloaded on every call.
     */
    public void showGameView(int gameType) {
        switch (gameType) {
            case 3:
                if (liveGameBoardView == null) {
                    liveGameBoardView = new LiveGameBoardView(mAvLiveActivity);
                }
                liveGameBoardView.loadData(true);
                break;
            case 4:
                if (mLiveFBGameView == null) {
                    mLiveFBGameView = new LiveFBGameBoardView(mAvLiveActivity);
                }
                mLiveFBGameView.loadData(true);
                break;
        }

    }

    public void showLivePkRankView(String pkId) {
        if (mLivePkRankView == null) {
            mLivePkRankView = new LivePkRankView(mAvLiveActivity);
        }
        mLivePkRankView.showView(pkId, true);
    }

    public void showOpView(String drillDesc, float weight) {
        if (mLiveOpView == null) {
            mLiveOpView = new LiveOpView(mAvLiveActivity);
        }
        mLiveOpView.setWeight(weight);
        mLiveOpView.showView(drillDesc, true);
    }

    /**
     * The first call creates the view and shows it with true; later calls reuse it and pass false.
     */
    public void showWinEightGameView() {
        if (mWinEightGameView == null) {
            mWinEightGameView = new LiveWinEightGameView(mAvLiveActivity);
            mWinEightGameView.showView(true);
        } else {
            mWinEightGameView.showView(false);
        }
    }

    /**
     * The reference is stored even when zzl or the label is null; the label shows the lottery
     * amount, replaced by a fixed status text when status is 1.
     */
    public void updateGameEntrance(ZuanzuanLe zzl) {
        mCurZzL = zzl;
        if (zzl != null && mZzlTotalAmoundTv != null) {
            mZzlTotalAmoundTv.setText(String.valueOf(zzl.lotteryAmount));

            if (zzl.status == 1) {
                mZzlTotalAmoundTv.setText("开奖中");
            }
        }
    }

    /**
     * Example: current gid 7 with jackpot 100. An update with gid 7 and jackpot 120 refreshes the
     * visible board as the same game and updates the entrance. Gid 7 with jackpot 90 updates only
     * the entrance. Gid 8 loads the board as a new game. Gid 6 is ignored. Errors are logged, not
     * thrown.
     */
    public void updateGameInfo(ZuanzuanLe game) {
        if (game == null) {
            return;
        }
        try {
            // With no current game, the incoming one becomes current, so the equal-gid branch
            // below then runs against itself.
            if (mCurZzL == null) {
                updateGameEntrance(game);
            }
            if (game.gid == mCurZzL.gid) {
                // Once the current round has status 1, same-round updates are ignored until a
                // higher gid arrives.
                if (mCurZzL.status == 1) {
                    return;
                }
                if (game.jackpotAmount >= mCurZzL.jackpotAmount) {
                    if (liveGameBoardView != null && liveGameBoardView.isShown()) {
                        liveGameBoardView.updateSameGame(game);
                    }
                }
                updateGameEntrance(game);
            } else if (game.gid > mCurZzL.gid) {
                if (liveGameBoardView != null && liveGameBoardView.isShown()) {
                    liveGameBoardView.updateNewGame(game);
                }
                updateGameEntrance(game);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void updateWinFBEntrance(ZuanzuanLe game) {
        mCurWinFb = game;
        if (game != null && mHotDrillCountTv != null) {
            mHotDrillCountTv.setText(String.valueOf(game.lotteryAmount));

            if (game.status == 1) {
                mHotDrillCountTv.setText("开奖中");
            }
        }
    }

    /**
     * Same flow as updateGameInfo, applied to mCurWinFb, the hot drill label and the board shown
     * for game type 4.
     */
    public void updateWinFBInfo(ZuanzuanLe game) {
        if (game == null) {
            return;
        }
        try {
            if (mCurWinFb == null) {
                updateWinFBEntrance(game);
            }
            if (game.gid == mCurWinFb.gid) {
                if (mCurWinFb.status == 1) {
                    return;
                }
                if (game.jackpotAmount >= mCurWinFb.jackpotAmount) {
                    if (mLiveFBGameView != null && mLiveFBGameView.isShown()) {
                        mLiveFBGameView.updateSameGame(game);
                    }
                }
                updateWinFBEntrance(game);
            } else if (game.gid > mCurWinFb.gid) {
                if (mLiveFBGameView != null && mLiveFBGameView.isShown()) {
                    mLiveFBGameView.updateNewGame(game);
                }
                updateWinFBEntrance(game);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
