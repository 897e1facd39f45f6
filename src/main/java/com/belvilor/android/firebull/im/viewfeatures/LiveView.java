/*
 * Callbacks that drive the live anchor screen: chat room entry and exit, chat messages, forbid and
 * unForbid, white, yellow and red cards, combos, PK updates, counters, assets and game updates,
 * leaving the live, and errors. Every method takes a TIMMessage, an ImExtUserInfo, a PkGame, an
 * int or nothing.
 */
package com.belvilor.android.firebull.im.viewfeatures;

import com.tencent.TIMMessage;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.model.PkGame;

/**
 * 主播界面相关
 *
 */

public interface LiveView extends MvpView {
    void enterChatRoom(TIMMessage message, ImExtUserInfo extUserInfo);

    /**
     * forbid is the only callback that returns a value, a boolean handed back to whoever
     * dispatched the message.
     */
    boolean forbid(TIMMessage message, ImExtUserInfo imExtUserInfo);

    void unForbid(TIMMessage message, ImExtUserInfo imExtUserInfo);

    void quitChatRoom(ImExtUserInfo extUserInfo);

    void quitLive();

    void showChatMsg(TIMMessage message);

    void showWhiteCard(ImExtUserInfo userInfo);

    void showYellowCard(ImExtUserInfo userInfo);

    void showRedCard(ImExtUserInfo userInfo);

    void showComboView(ImExtUserInfo userInfo);

    void updatePk(PkGame pkGame);

    void updateUserAsset(ImExtUserInfo userInfo);

    void updateOnlineCount(int onlineCount);

    void updateFansCount(ImExtUserInfo userInfo);

    void updateAnchorProperty(ImExtUserInfo userInfo);

    void updateHotTop(ImExtUserInfo userInfo);

    void updateWinFB(ImExtUserInfo userInfo);

    void updateWinEightGame(ImExtUserInfo userInfo);

    void updateZuanZuanLe(ImExtUserInfo userInfo);

    void updateFeedBullGame();

    void liveError();
}
