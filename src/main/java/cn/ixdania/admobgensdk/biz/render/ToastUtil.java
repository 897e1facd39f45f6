/*
 * Shows a short toast from any thread, either directly when already on the main thread or by
 * posting it there.
 */
package cn.ixdania.admobgensdk.biz.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程弹出短Toast
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        // A null context or message is silently ignored.
        if (context == null || msg == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread, where the toast can be
        // shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // A new Handler is made per call, and the runnable holds the context until the post
            // runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
