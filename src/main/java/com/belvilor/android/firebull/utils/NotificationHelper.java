package com.belvilor.android.firebull.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belvilor.android.firebull.content.PushMessageContent;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.framework.Application;

/**
 * Pending intents for push notifications.
 */
public class NotificationHelper {

    /**
     * Extra under which MainActivity.doPushAction reads the tapped push.
     */
    public static final String EXTRA_NOTIFICATION_MSG = "notification_extra_msg";

    private static int sRequestCode = (int) System.currentTimeMillis();

    /**
     * Opens (or brings back) MainActivity with the push in its intent, which then routes it by
     * type. Each call gets its own request code, so earlier notifications keep their own push.
     */
    public static PendingIntent getCommonPendingIntent(PushMessageContent pushContent) {
        Context context = Application.getInstance();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NOTIFICATION_MSG, pushContent);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, nextRequestCode(), intent, flags);
    }

    private static synchronized int nextRequestCode() {
        return ++sRequestCode;
    }
}
