/*
 * Manages a single Tuia egg ad through static state shared by all callers. initSDK reads the app
 * key and secret from the manifest meta-data, starts FoxSDK, and first clears the ad state.
 * preloadEggAd starts a load and sets eggAdLoaded when the ad arrives. showEggAd shows a loaded ad
 * at once; otherwise it starts a load and defers the show to eggAdCallBack. The flags let the ad
 * show at most once until resetEggAdStatus clears them.
 */
package com.belvilor.android.firebull.ad;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mediamain.android.nativead.Ad;
import com.mediamain.android.nativead.AdCallBack;
import com.mediamain.android.nativead.DefaultAdCallBack;
import com.mediamain.android.view.base.FoxSDK;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.session.Session;

public class TuiaAdUtil {

    public static String tuiaAppkey;
    public static boolean inited;
    public static Ad eggAd;
    public static AdCallBack eggAdCallBack;
    public static boolean eggAdLoaded;
    public static boolean eggAdShown;

    public static String getTuiaAppkey() {
        return tuiaAppkey;
    }

    public static void initSDK() {
        resetEggAdStatus();
        try {
            Application application = BullApplication.getInstance();
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), 128);
            // Only NameNotFoundException is caught, so if the application has no meta-data bundle,
            // the exception from the null metaData escapes this method.
            tuiaAppkey = applicationInfo.metaData.getString("TUIA_APPKEY");
            String appSecret = applicationInfo.metaData.getString("TUIA_APPSECRET");
            FoxSDK.init(application, tuiaAppkey, appSecret);
            // Set only after FoxSDK.init returns; on failure it keeps its previous value.
            inited = true;
            Log.i("=====", String.format("[success] tuia sdk init tuiaAppkey -> %s", new Object[]{tuiaAppkey}));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i("=====", String.format("[failed] tuia sdk init tuiaAppkey -> %s", new Object[]{tuiaAppkey}));
        }
    }

    public static void preloadEggAd(Activity activity,String blockId, String userId) {
        // Guarded only by the loaded and shown flags, so a second call while a load is still
        // pending builds a new Ad and replaces eggAd.
        if (!eggAdLoaded && !eggAdShown) {
            BullApplication.getInstance();
            eggAd = new Ad(getTuiaAppkey(), blockId, userId, "");
            eggAd.init(activity, null, 2, new DefaultAdCallBack() {
                public void onFailedToReceiveAd(int code, String message) {
                    Log.i("=====", String.format("ad load err: var1 -> %d,var2 -> %s", new Object[]{code, message}));
                }

                public void onReceiveAd() {
                    // Marks the ad ready for showEggAd, then forwards to a pending show request if
                    // showEggAd registered one.
                    TuiaAdUtil.eggAdLoaded = true;
                    Log.i("=====", "ad loaded");
                    if (null != TuiaAdUtil.eggAdCallBack) {
                        TuiaAdUtil.eggAdCallBack.onReceiveAd();
                    }

                }
            });
            eggAd.loadAd(activity, true);
            Log.i("=====", String.format("ad start load: slotId -> %s,userId -> %s", new Object[]{blockId, userId}));
        }

    }

    /**
     * eggAd itself is kept; only the flags and the pending callback are cleared, so the next
     * preload creates a fresh Ad.
     */
    public static void resetEggAdStatus() {
        eggAdCallBack = null;
        eggAdShown = false;
        eggAdLoaded = false;
    }

    public static void showEggAd(Activity activity) {
        if (!eggAdShown) {
            // Example: after a completed preload, eggAdLoaded is true and the ad shows now.
            // Otherwise a load starts for slot 372499 and the current user, and the show happens
            // later in onReceiveAd through eggAdCallBack.
            if (eggAdLoaded) {
                Log.i("=====", "ad show1");
                eggAd.show();
                // Once this is set, both preloadEggAd and showEggAd do nothing until
                // resetEggAdStatus runs.
                eggAdShown = true;
            } else {
                preloadEggAd(activity,"372499", Session.getInstance().getCurUserInfo().uid);
                eggAdCallBack = new DefaultAdCallBack() {
                    public void onReceiveAd() {
                        Log.i("=====", "ad show2");
                        eggAd.show();
                        eggAdShown = true;
                    }
                };
            }
        }

    }
}
