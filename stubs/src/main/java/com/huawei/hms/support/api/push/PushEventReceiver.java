// Stand-in for the Huawei HMS push SDK (not served here): base of the app's push event receiver. Without
// HMS no push token or message broadcast ever arrives, so a received broadcast is ignored.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
