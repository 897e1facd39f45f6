/*
 * Shows a short toast through the context held by AdmobileConfig, and shows nothing while that
 * context is unset.
 */
package zalverio.library.util;

import android.content.Context;
import android.widget.Toast;

import zalverio.library.config.AdmobileConfig;

/**
 * 短提示
 */
public class TipUtils {

    public static void showTip(String msg) {
        Context context = AdmobileConfig.getInstance().getContext();
        if (context != null) {
            ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
        }
    }
}
