// Stand-in for the Tuia FoxSDK ad SDK (not served here): one ad slot. loadAd answers on the main
// looper (onReceiveAd, or onFailedToReceiveAd for an empty slot id); show() has no callback to
// give. No network.
package com.mediamain.android.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class Ad {

    private final String slotId;
    private AdCallBack callBack;

    public Ad(String appKey, String slotId, String userId, String extra) {
        this.slotId = slotId;
    }

    public void init(Activity activity, ViewGroup container, int type, AdCallBack callBack) {
        this.callBack = callBack;
    }

    public void loadAd(Activity activity, boolean flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (slotId == null || slotId.length() == 0) {
                    callBack.onFailedToReceiveAd(-1, "slot id is empty");
                    return;
                }
                callBack.onReceiveAd();
            }
        });
    }

    public void show() {
    }
}
