/*
 * Turns an auto-play setting into a play policy, checking the network only when the setting
 * depends on Wi-Fi.
 */
package cn.ixdania.admobgensdk.gdt;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 把广点通的自动播放策略（0 WIFI下自动播放，1 总是自动播放，2 从不自动播放）换算成视频播放策略（1 自动，2 手动）
 */
public class VideoPlayPolicyHelper {

    /**
     * Any value other than 0 or 1, including 2 or a negative number, yields 2. For 0, the answer
     * can change between calls as connectivity changes.
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Activity activity) {
        if (autoPlayPolicy == 1) {
            return 1;
        } else if (autoPlayPolicy == 0) {
            return isWifi(activity) ? 1 : 2;
        }
        return 2;
    }

    /**
     * True only for an active, connected Wi-Fi network. A null activity, a missing service or no
     * active network gives false. Any exception is printed and also gives false, so policy 0 then
     * falls back to manual.
     */
    private static boolean isWifi(Activity activity) {
        try {
            ConnectivityManager manager = activity == null ? null : (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
