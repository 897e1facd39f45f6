// Stand-in for the Tencent GDT ad SDK (not served here): one express ad, itself a plain view (an
// image or a video ad). render() reports render success and exposure on the main looper, then for a
// video ad its playing through to the media listener (ready, start, complete); a tap is a click.
// Callbacks stop after destroy().
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    /** How long the stand-in's video ads play, in ms. */
    static final long VIDEO_DURATION_MS = 15000;

    private NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private final boolean video;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener, boolean video) {
        super(context);
        this.listener = listener;
        this.video = video;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeExpressAD.NativeExpressADListener l = listener;
                if (l != null) {
                    l.onRenderSuccess(NativeExpressADView.this);
                    l.onADExposure(NativeExpressADView.this);
                }
                NativeExpressMediaListener m = mediaListener;
                if (video && l != null && m != null) {
                    m.onVideoReady(NativeExpressADView.this, VIDEO_DURATION_MS);
                    m.onVideoStart(NativeExpressADView.this);
                    m.onVideoComplete(NativeExpressADView.this);
                }
            }
        });
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return video ? 2 : 1;
            }
        };
    }

    public void destroy() {
        listener = null;
        mediaListener = null;
    }
}
