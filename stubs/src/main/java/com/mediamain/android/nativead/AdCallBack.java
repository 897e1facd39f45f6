// Stand-in for the Tuia FoxSDK ad SDK (not served here): ad load callbacks.
package com.mediamain.android.nativead;

public interface AdCallBack {
    void onReceiveAd();

    void onFailedToReceiveAd(int code, String message);
}
