// Stand-in for the Baidu Mobads SDK (not served here): a splash ad, loaded and shown on
// construction. It puts a plain View in the container and, on the main looper, reports present,
// click and dismissed; an empty ad place id gets onAdFailed. No network.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {

    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener, final String adPlaceId,
                    final boolean canClick) {
        final View adView = new View(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adPlaceId == null || adPlaceId.length() == 0) {
                    listener.onAdFailed("ad place id is empty");
                    return;
                }
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
                if (canClick) {
                    listener.onAdClick();
                }
                listener.onAdDismissed();
            }
        });
    }
}
