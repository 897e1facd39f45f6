// Stand-in for the Tuia FoxSDK ad SDK (not served here): callbacks that do nothing unless overridden.
package com.mediamain.android.nativead;

public class DefaultAdCallBack implements AdCallBack {

    @Override
    public void onReceiveAd() {
    }

    @Override
    public void onFailedToReceiveAd(int code, String message) {
    }
}
