/*
 * Broadcast receiver that forwards intents with the action "attend_receiver" to a callback
 * supplied at construction.
 */
package com.belvilor.android.firebull.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * IM相关消息接收广播
 */
public class AttendReceiver extends BroadcastReceiver {

    public IntentFilter mIntentFilter;
    public ReceiverCallBack mReceiverCallBack;

    /**
     * Builds its own filter for the same action it checks in onReceive, so getIntentFilter can be
     * passed when registering.
     */
    public AttendReceiver(ReceiverCallBack callBack) {
        mReceiverCallBack = callBack;
        mIntentFilter = new IntentFilter("attend_receiver");
    }

    public IntentFilter getIntentFilter() {
        return mIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("attend_receiver".equals(intent.getAction())) {
            // A null callback makes matching broadcasts do nothing.
            if (mReceiverCallBack != null) {
                mReceiverCallBack.onReceiverCallBack(intent);
            }
        }
    }
}
