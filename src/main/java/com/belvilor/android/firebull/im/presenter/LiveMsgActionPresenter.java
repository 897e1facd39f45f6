/*
 * Declares the panel actions of the live-room message UI: open or close the friend list, the apply
 * list, chat detail and the conversation area.
 */
package com.belvilor.android.firebull.im.presenter;

import com.belvilor.android.framework.store.model.UserInfo;

public interface LiveMsgActionPresenter {

    void openFriendListView();

    void closeFriendView();

    void openApplyListView();

    void closeApplyView();

    void openChatDetail(UserInfo user);

    void hideChatDetailView();

    /**
     * 隐藏聊天区域
     */
    void hideConversationView();
}
