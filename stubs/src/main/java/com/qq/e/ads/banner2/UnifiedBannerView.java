// Stand-in for the Tencent GDT ad SDK (not served here): a banner view. loadAD answers on the main
// looper (received, exposure), or onNoAD for an empty position id; a tap on the view is a click
// that leaves the app. It does not refresh by itself. No network. Callbacks stop after destroy().
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedBannerADListener l = UnifiedBannerView.this.listener;
                if (l != null) {
                    l.onADClicked();
                    l.onADLeftApplication();
                }
            }
        });
    }

    /** Refresh period in seconds; the stand-in shows one ad per load. */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnifiedBannerADListener l = listener;
                if (l == null) {
                    return;
                }
                if (posId == null || posId.length() == 0) {
                    l.onNoAD(new AdError(4001, "posId is empty"));
                    return;
                }
                l.onADReceive();
                l.onADExposure();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
