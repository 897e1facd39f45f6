// Stand-in for the Baidu Mobads SDK (not served here): splash ad callbacks.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
