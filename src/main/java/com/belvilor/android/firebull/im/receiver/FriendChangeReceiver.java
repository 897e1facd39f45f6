/*
 * Broadcast receiver that passes friend cancel and friend apply intents on to a single callback.
 */
package com.belvilor.android.firebull.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 好友修改相关广播
 */
public class FriendChangeReceiver extends BroadcastReceiver {

    public ReceiverCallBack mReceiverCallBack;

    public FriendChangeReceiver(ReceiverCallBack callBack){
        mReceiverCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and any other actions are dropped; both friend actions go to the same
        // callback, which must read getAction itself to tell them apart.
        if(intent == null) return;
        if("action_cancel_friend".equals(intent.getAction()) || "action_apply_friend".equals(intent.getAction())){
            if(mReceiverCallBack != null){
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
