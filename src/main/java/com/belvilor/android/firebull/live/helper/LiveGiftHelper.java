/*
 * Manages the gift, guard, online user, anchor card and bottom tab panels of the live room. Each
 * panel is created from the activity on first use and reused afterwards. Live info reaches most
 * panels from activity.getLive(). The guard manager and online user views receive it only when
 * they are created, while the guard and scramble guard views receive it on every show. Updates to
 * ticket count, backpack tip, combo state and anchor status reach only views that already exist.
 */
package com.belvilor.android.firebull.live.helper;

import com.belvilor.android.firebull.content.GuardListContent;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.LiveGiftBoardView;
import com.belvilor.android.firebull.live.view.LiveAnchorView;
import com.belvilor.android.firebull.live.view.LiveBottomTabView;
import com.belvilor.android.firebull.live.view.LiveGiftInputNumView;
import com.belvilor.android.firebull.live.view.LiveGuardManagerView;
import com.belvilor.android.firebull.live.view.LiveGuardView;
import com.belvilor.android.firebull.live.view.LiveOnLineUserView;
import com.belvilor.android.firebull.live.view.LiveScrambleGuardView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveGiftHelper {

    public AvLiveActivity mAvLiveActivity;

    public LiveGuardManagerView mGuardManagerView;
    public LiveScrambleGuardView mScrambleGuardView;
    public LiveGiftBoardView mGiftBoardView;
    public LiveOnLineUserView mOnLineUserView;
    public LiveAnchorView mLiveAnchorView;
    public LiveGuardView mGuardView;
    public LiveBottomTabView mBottomTabView;
    public LiveGiftInputNumView mGiftInputNumView;

    /**
     * Set through setHasWinGame and passed to the bottom tab view each time it is shown.
     */
    public boolean mHasWinGame;

    public LiveGiftHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * The board is built with the activity's refer value, fixed for the lifetime of this board
     * instance.
     */
    private void initLiveGiftView() {
        mGiftBoardView = new LiveGiftBoardView(mAvLiveActivity, mAvLiveActivity.getRefer());
    }

    public void clearCache() {
        if (mGiftBoardView != null) {
            mGiftBoardView.clearCache();
        }
    }

    /**
     * Creates the guard view if it does not exist yet, so hiding never works on a null reference.
     */
    public void hideGuardView() {
        if (mGuardView == null) {
            mGuardView = new LiveGuardView(mAvLiveActivity);
        }
        mGuardView.hideView();
    }

    public void loadGiftData() {
        if (mGiftBoardView == null) {
            initLiveGiftView();
        }
        mGiftBoardView.loadData();
    }

    /**
     * Calls showCombo(false, …) with the board's own mIsFbGift value; nothing happens if the board
     * was never created.
     */
    public void onExitLiveRoom() {
        if (mAvLiveActivity != null && mGiftBoardView != null) {
            mGiftBoardView.showCombo(false, mGiftBoardView.mIsFbGift);
        }
    }

    public void setHasWinGame(boolean hasWinGame) {
        mHasWinGame = hasWinGame;
    }

    public void showBottomTabView(LiveUserInfoContent content) {
        if (mBottomTabView == null) {
            mBottomTabView = new LiveBottomTabView(mAvLiveActivity);
        }
        // Visibility is set from the content before showView, so the tab shows with the current
        // state.
        mBottomTabView.setIsVisible(content);
        mBottomTabView.showView(mHasWinGame);
    }

    /**
     * Order matters: the board is shown, its data loaded, and then the ticket count refreshed,
     * which requires the board to exist (guaranteed just above).
     */
    public void showGiftBoardView(String from) {
        if(mGiftBoardView == null) {
            initLiveGiftView();
        }

        mGiftBoardView.showView(from);
        mGiftBoardView.loadData();
        updateTicketCount();
    }

    public void showGiftBoardViewWithNum(LiveGift gift, int giftNum) {
    }

    public void showGiftInputNumView(LiveGift gift) {
        if(mGiftInputNumView == null){
            mGiftInputNumView = new LiveGiftInputNumView(mAvLiveActivity);
        }
        mGiftInputNumView.showGiftInputNumView(gift);
    }

    /**
     * Live info is set only when the view is created, so a later change of the activity's live is
     * not passed on here.
     */
    public void showGuardManagerView() {
        if (mGuardManagerView == null) {
            mGuardManagerView = new LiveGuardManagerView(mAvLiveActivity);
            mGuardManagerView.setLiveInfo(mAvLiveActivity.getLive());
        }
        mGuardManagerView.showView();
    }

    /**
     * Unlike the manager view, live info is refreshed on every show.
     */
    public void showGuardView() {
        if (mGuardView == null) {
            mGuardView = new LiveGuardView(mAvLiveActivity);
        }
        mGuardView.setLiveInfo(mAvLiveActivity.getLive());
        mGuardView.showView();
    }

    /**
     * Does nothing for an id rejected by StringUtil.isNull or for the signed-in user's own id;
     * otherwise shows the card and logs a user_card click event.
     */
    public void showLiveAnchorView(String userId) {
        if (!StringUtil.isNull(userId) && !Session.getInstance().isCurrentUser(userId)) {
            if (mLiveAnchorView == null) {
                mLiveAnchorView = new LiveAnchorView(mAvLiveActivity);
            }
            mLiveAnchorView.showView(userId, mAvLiveActivity.getLive());
            Analytics.getInstance().event("btncli", "type:user_card");
        }
    }

    public void showLiveScrambleGuardView(GuardListContent content) {
        if (mScrambleGuardView == null) {
            mScrambleGuardView = new LiveScrambleGuardView(mAvLiveActivity);
        }
        mScrambleGuardView.setLiveInfo(mAvLiveActivity.getLive(), content);
        mScrambleGuardView.showView();
    }

    public void showOnlineUserView() {
        if (mOnLineUserView == null) {
            mOnLineUserView = new LiveOnLineUserView(mAvLiveActivity);
            mOnLineUserView.setLiveInfo(mAvLiveActivity.getLive());
        }
        mOnLineUserView.showView();
    }

    /**
     * Only views still attached to a parent are updated; detached or never-created views are
     * skipped.
     */
    public void updateAnchorStatus(Anchor anchor) {
        if (mLiveAnchorView != null && mLiveAnchorView.getParent() != null) {
            mLiveAnchorView.updateAnchorFocus(anchor);
        }
        if (mOnLineUserView != null && mOnLineUserView.getParent() != null) {
            mOnLineUserView.updateAnchorStatus(anchor);
        }
    }

    public void updateBackpackTip() {
        if (mGiftBoardView != null) {
            mGiftBoardView.updateBackpackTip(true);
        }
    }

    public void updateTicketCount() {
        if (mGiftBoardView != null) {
            mGiftBoardView.updateTicketCount();
        }
    }
}
