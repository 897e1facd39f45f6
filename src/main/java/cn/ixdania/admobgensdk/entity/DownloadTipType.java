/*
 * Decides whether a download confirmation dialog is needed from the SDK-wide tip setting. TYPE_ALL
 * always asks, TYPE_NOT_WIFI asks only when the active network is not Wi-Fi, and every other
 * value, including 0, never asks. Wi-Fi is judged from the active network's type, read through the
 * SDK context's ConnectivityManager.
 */
package cn.ixdania.admobgensdk.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

public class DownloadTipType {

    public static final int TYPE_NOT_ALL = 0;

    public static final int TYPE_ALL = 1;

    public static final int TYPE_NOT_WIFI = 2;

    // 0:不提示 1:所有网络下提示 2:非WiFi网络下提示，默认为2
    public static final int TYPE_DEFAULT = 2;

    /**
     * 当前联网状态是否是Wifi状态
     * @return true表示是Wifi状态
     */
    public static boolean isWifiConnected(){
        boolean wifiConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager)ADMobGenSDK.instance().getAdMobSdkContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = null;
            if(manager != null){
                activeNetworkInfo = manager.getActiveNetworkInfo();
            }
            // A null manager or no active network leaves this false, so "no connection" counts as
            // not Wi-Fi.
            wifiConnected = activeNetworkInfo != null && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wifiConnected;

    }

    /**
     * 判断是否需要跳出一个弹窗提示
     * @return true表示需要弹窗
     */
    public static boolean needShowTipDialog(){
        int downLoadType = ADMobGenSDK.instance().getDownLoadTip();
        boolean show;
        if(TYPE_ALL == downLoadType){//表示在所有的联网环境下均需提示
            show = true;
        }else if(TYPE_NOT_WIFI == downLoadType){ //表示在非Wifi状态下需提示
            // Example: with setting 2 while on mobile data, isWifiConnected returns false and show
            // becomes true.
            show = !isWifiConnected();
        }else{//表示不提示
            show = false;
        }
        return show;
    }
}
