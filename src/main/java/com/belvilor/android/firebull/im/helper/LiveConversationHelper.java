package com.belvilor.android.firebull.im.helper;

import android.content.Intent;

import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.view.LiveMsgConversationView;

/**
 * The live room's side of the IM conversation overlay (LiveMsgConversationView), in the manner of
 * the room's other helpers.
 */
public class LiveConversationHelper {

    public AvLiveActivity mAvLiveActivity;

    public LiveMsgConversationView mLiveMsgConversationView;

    public LiveConversationHelper(AvLiveActivity activity) {
        mAvLiveActivity = activity;
    }

    /**
     * Results of screens opened from the conversation overlay go to it; without an overlay there
     * is nothing to tell.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLiveMsgConversationView != null) {
            mLiveMsgConversationView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
