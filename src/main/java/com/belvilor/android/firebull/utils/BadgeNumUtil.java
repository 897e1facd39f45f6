package com.belvilor.android.firebull.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * The unread count shown on the launcher icon: each shown push adds one, opening the main screen
 * clears it. The count is kept in prefs and sent with the launcher badge broadcast.
 */
public class BadgeNumUtil {

    private static final String FLAG_BADGE_NUMBER = "flag_badge_number";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * One more unread push.
     */
    public static void sendBadgeNumber() {
        int count = PrefsUtil.getCommonIntPrefs(FLAG_BADGE_NUMBER, 0) + 1;
        PrefsUtil.saveCommonIntPrefs(FLAG_BADGE_NUMBER, count);
        setBadgeNumber(count);
    }

    /**
     * Clears the badge.
     */
    public static void resetBadgeNumber() {
        PrefsUtil.saveCommonIntPrefs(FLAG_BADGE_NUMBER, 0);
        setBadgeNumber(0);
    }

    private static void setBadgeNumber(int count) {
        Context context = Application.getInstance();
        if (context == null) {
            return;
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) {
                return;
            }
            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
