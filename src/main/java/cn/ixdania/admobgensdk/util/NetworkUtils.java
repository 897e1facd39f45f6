/*
 * Reads the active network through the SDK's stored context and returns 1 for wifi, 2 for any
 * other connected type, and 0 otherwise. A missing service, no active network, a disconnected
 * network or any thrown exception all give 0.
 */
package cn.ixdania.admobgensdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

/**
 * 网络类型：0 无网络或未知，1 WIFI，2 移动网络
 */
public class NetworkUtils {

    public static int getNetType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) ADMobGenSDK.instance().getAdMobSdkContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            // Every connected type other than wifi counts as 2.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
