/*
 * Broadcast receiver that forwards "action_im_message_change" intents to a callback, ignoring null
 * intents and other actions.
 */
package com.belvilor.android.firebull.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息修改相关广播
 */
public class MessageChangeReceiver extends BroadcastReceiver {

    public ReceiverCallBack mReceiverCallBack;

    public MessageChangeReceiver(ReceiverCallBack callBack) {
        mReceiverCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if ("action_im_message_change".equals(intent.getAction())) {
            if (mReceiverCallBack != null) {
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
