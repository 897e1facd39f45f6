/*
 * Push event receiver subclass that adds only a logging tag constant.
 */
package com.belvilor.android.firebull.im.receiver;

import com.huawei.hms.support.api.push.PushEventReceiver;

public class HwPushMessageReceiver extends PushEventReceiver{

    public final String TAG = "HwPushMessageReceiver";
}
