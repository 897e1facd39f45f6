// Stand-in for the Getui push SDK (not served here): base of the app's push intent service. PushManager
// makes one instance of the registered subclass, attached to the application context, and calls these
// callbacks on its push worker thread (never the UI thread), as the real SDK does.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /** Events come from PushManager directly, not through started intents. */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    void attach(Context context) {
        if (getBaseContext() == null) {
            attachBaseContext(context);
        }
    }
}
