// Stand-in for the Tencent GDT ad SDK (not served here): a splash ad. fetchAndShowIn puts a plain
// View in the container and, on the main looper, reports loaded, present, exposure, a 5 s countdown
// in ticks, a click and the dismissal. A tap on the skip view dismisses at once. An empty position
// id gets onNoAD. No network.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * The appId and fetchDelay arguments are ignored, unlike the SDK, which uses the delay as its
 * fetch timeout.
 */
public class SplashAD {

    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final View skipContainer;
    private final String posId;
    private final SplashADListener listener;
    private boolean dismissed;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
                    int fetchDelay) {
        this(activity, skipContainer, posId, listener, fetchDelay);
    }

    public SplashAD(Activity activity, View skipContainer, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Handler main = new Handler(Looper.getMainLooper());
        if (posId == null || posId.length() == 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(new AdError(4001, "posId is empty"));
                }
            });
            return;
        }
        container.addView(new View(activity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        // Ticks 5000 to 1000 are posted back to back with no delay, so they arrive in one burst,
        // not one a second as in the SDK.
        for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
            final long millis = left;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!dismissed) {
                        listener.onADTick(millis);
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    listener.onADClicked();
                }
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
