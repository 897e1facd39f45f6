/*
 * Static helpers that open a non-indeterminate ProgressDialog from plain strings or string
 * resources, and that close one without letting failures propagate.
 */
package com.belvilor.android.firebull.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.belvilor.android.framework.utils.LogUtil;

public class MProgressDialog {
    public static ProgressDialog dialog(Context context, String message) {
        ProgressDialog dialog = ProgressDialog.show(context, null, message, false);
        return dialog;
    }

    public static ProgressDialog dialog(Context context, String title, String message) {
        ProgressDialog dialog = ProgressDialog.show(context, title, message, false);
        return dialog;
    }

    public static ProgressDialog dialog(Context context, int titleResId, int messageResId) {
        ProgressDialog dialog = ProgressDialog.show(context, context.getString(titleResId), context.getString(messageResId), false);
        return dialog;
    }

    public static ProgressDialog dialog(Context context, int messageResId) {
        // This overload is the only one that passes the cancelable argument explicitly, as false.
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(messageResId), false, false);
        return dialog;
    }

    /**
     * A null dialog is ignored. Any exception from dismiss, such as one thrown when the window is
     * already gone, is logged instead of thrown.
     */
    public static void dismiss(ProgressDialog pd) {
        if (pd == null) {
            return;
        }
        try {
            pd.dismiss();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
