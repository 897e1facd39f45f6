/*
 * Single callback through which the receivers here hand on a matching intent.
 */
package com.belvilor.android.firebull.im.receiver;

import android.content.Intent;

public interface ReceiverCallBack {
    void onReceiverCallBack(Intent intent);
}
