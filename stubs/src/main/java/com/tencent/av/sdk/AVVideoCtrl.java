// Stand-in for the Tencent AV SDK (not served here): video control. External capture is accepted;
// frames handed in are checked and dropped, as there is no encoder or upstream here.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVVideoCtrl {

    private volatile boolean externalCapture;

    /** Callback of enableExternalCapture. */
    public static class EnableExternalCaptureCompleteCallback {
        public void onComplete(boolean success, int result) {
        }
    }

    /** Returns 0 and reports success through the callback on the main thread. */
    public int enableExternalCapture(boolean isEnable, boolean stopCamera, final EnableExternalCaptureCompleteCallback callback) {
        externalCapture = isEnable;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(true, 0);
                }
            });
        }
        return 0;
    }

    /** Returns 0 for a frame taken, 1 when external capture is off or the frame is empty. */
    public int fillExternalCaptureFrame(byte[] data, int dataLen, int stride, int width, int height, int rotate,
                                        int colorFormat, int srcType) {
        if (!externalCapture || data == null || dataLen <= 0 || dataLen > data.length) {
            return 1;
        }
        return 0;
    }
}
