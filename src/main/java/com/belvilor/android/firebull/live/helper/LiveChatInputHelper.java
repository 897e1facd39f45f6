/*
 * Wraps one chat input view for the live room activity, created the first time any public method
 * needs it. Each setter forwards the room id, danmu count or live info straight to that view.
 * Replying to a user goes through the activity's forbidden check before the view is shown, while
 * sending a special message skips that check.
 */
package com.belvilor.android.firebull.live.helper;

import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.view.LiveChatInputView;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.PrefsUtil;

public class LiveChatInputHelper {

    public LiveChatInputView mLiveChatInputView;

    public AvLiveActivity mAvLiveActivity;

    public LiveChatInputHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    private void checkInputView() {
        if (mLiveChatInputView == null) {
            mLiveChatInputView = new LiveChatInputView(mAvLiveActivity);
        }
    }

    /**
     * On the first call this also clears the first-click preference flag, so later calls skip that
     * write; the result is always the activity's isForbidden(false) answer.
     */
    private boolean isForbidden() {
        if (PrefsUtil.getCommonBooleanPrefs("flag_first_click_msg", true)) {
            PrefsUtil.saveCommonBooleanPrefs("flag_first_click_msg", false);
        }

        return mAvLiveActivity.isForbidden(false);
    }

    public void replyUser(Anchor anchor) {
        if (isForbidden()) {
            return;
        }

        // The view must be created and shown before replyUser is called on it.
        checkInputView();
        showLiveChatInputView();
        mLiveChatInputView.replyUser(anchor);
    }

    public void sendSpecialMsg(String msg) {
        checkInputView();
        mLiveChatInputView.sendMsg(msg);
    }

    public void setChatRoomId(String roomId) {
        checkInputView();
        mLiveChatInputView.setChatRoomId(roomId);
    }

    public void setDanmuCount(int danmuCount) {
        checkInputView();
        mLiveChatInputView.setDanmuCount(danmuCount);
    }

    public void setLive(Live live, int domain, int userType) {
        checkInputView();
        mLiveChatInputView.setLiveInfo(live, domain, userType);
    }

    public void showLiveChatInputView() {
        checkInputView();
        mLiveChatInputView.showView();
    }

    public void showSoftInput() {
        checkInputView();
        mLiveChatInputView.showSoftInput();
    }
}
