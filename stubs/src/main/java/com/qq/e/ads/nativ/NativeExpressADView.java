// Stand-in for the Tencent GDT ad SDK (not served here): one express ad, itself a plain view (an
// image ad). render() reports render success and exposure on the main looper; a tap is a click.
// Callbacks stop after destroy().
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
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
            }
        });
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return 1;
            }
        };
    }

    public void destroy() {
        listener = null;
    }
}
