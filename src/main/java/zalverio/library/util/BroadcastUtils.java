/*
 * Wraps LocalBroadcastManager for in-app broadcasts, taking the context from the AdmobileConfig
 * singleton. While that context is null, each method does nothing.
 */
package zalverio.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import zalverio.library.config.AdmobileConfig;

/**
 * 应用内广播，用于下载状态通知
 */
public class BroadcastUtils {

    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        Context context = AdmobileConfig.getInstance().getContext();
        // A single filter covers all the given actions; an empty actions array still registers the
        // receiver, with a filter that matches no action.
        if (context == null || receiver == null || actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        Context context = AdmobileConfig.getInstance().getContext();
        if (context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void sendBroadcast(String action) {
        Context context = AdmobileConfig.getInstance().getContext();
        if (context != null) {
            // The intent carries only the action, with no extras.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
