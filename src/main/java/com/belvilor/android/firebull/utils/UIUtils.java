package com.belvilor.android.firebull.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * Messages, dialogs and number formats shared by the screens.
 * <p>
 * Java callers go through {@link #INSTANCE} (UIUtils.INSTANCE.showShortMessage(..)), Kotlin
 * callers call the class directly (UIUtils.showShortMessage(..)); the methods are static so both
 * forms reach the same code.
 */
public final class UIUtils {

    public static final UIUtils INSTANCE = new UIUtils();

    /**
     * Request code of the picture picker; the screens crop the result in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 1000;

    /**
     * Authority suffix of the app's FileProvider, used to hand the camera a content:// Uri.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private UIUtils() {
    }

    // ---- short and long messages; a View stands for the screen it is on ----

    public static void showShortMessage(Context context, String msg) {
        CommonUtil.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(Context context, int resId) {
        CommonUtil.showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(View view, String msg) {
        showShortMessage(view == null ? null : view.getContext(), msg);
    }

    public static void showShortMessage(View view, int resId) {
        showShortMessage(view == null ? null : view.getContext(), resId);
    }

    public static void showLongMessage(Context context, String msg) {
        CommonUtil.showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongMessage(Context context, int resId) {
        CommonUtil.showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLongMessage(View view, String msg) {
        showLongMessage(view == null ? null : view.getContext(), msg);
    }

    public static void showLongMessage(View view, int resId) {
        showLongMessage(view == null ? null : view.getContext(), resId);
    }

    // ---- dialogs ----

    /**
     * A confirm dialog with the message, "确定" and "取消"; confirming closes it and then runs
     * onYes, cancelling only closes it.
     */
    public static void showYesNoDialog(Context context, String message, View.OnClickListener onYes) {
        showYesNoDialog(context, message, null, onYes, null);
    }

    /**
     * Like showYesNoDialog(context, message, onYes) with yesText on the confirm button (null or
     * empty keeps "确定").
     */
    public static void showYesNoDialog(Context context, String message, String yesText, final View.OnClickListener onYes) {
        showYesNoDialog(context, message, yesText, onYes, null);
    }

    /**
     * Like showYesNoDialog(context, message, onYes), and cancelling closes the dialog and then runs
     * onNo.
     */
    public static void showYesNoDialog(Context context, String message, View.OnClickListener onYes, View.OnClickListener onNo) {
        showYesNoDialog(context, message, null, onYes, onNo);
    }

    private static void showYesNoDialog(Context context, String message, String yesText, final View.OnClickListener onYes,
                                        final View.OnClickListener onNo) {
        if (context == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(message);
        View.OnClickListener yes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hideDialog();
                if (onYes != null) {
                    onYes.onClick(v);
                }
            }
        };
        if (StringUtil.isNotNull(yesText)) {
            dialog.setPositiveListener(yesText, yes);
        } else {
            dialog.setPositiveListener(R.string.app_sure, yes);
        }
        dialog.setCancelListener(R.string.app_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hideDialog();
                if (onNo != null) {
                    onNo.onClick(v);
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Lets the user pick a picture from the gallery or take one with the camera (which writes it
     * to output). The answer comes to the activity's onActivityResult with
     * REQUEST_CODE_SELECT_PICTURE: a gallery pick carries the picked Uri, a photo is in output.
     */
    public static void showSystemPictureSelect(Activity activity, Uri output) {
        if (activity == null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = Intent.createChooser(pick, "选择图片");
        Uri cameraOutput = toSharedUri(activity, output);
        if (cameraOutput != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            activity.startActivityForResult(chooser, REQUEST_CODE_SELECT_PICTURE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    /**
     * A Uri another app may write: file Uris go through the app's FileProvider from Android N on.
     * Null when there is no output or it cannot be shared (the camera is then not offered).
     */
    private static Uri toSharedUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !"file".equals(uri.getScheme())) {
            return uri;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, new File(uri.getPath()));
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    // ---- numbers ----

    /**
     * An amount with at most two decimals (rounded half up) and no trailing zeros, e.g. 12.0
     * gives "12", 12.50 gives "12.5" and 0.125 gives "0.13".
     */
    public static String getDouble2String(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        BigDecimal decimal = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (decimal.signum() == 0) {
            return "0";
        }
        return decimal.toPlainString();
    }

    /**
     * A price with two decimals, e.g. 9.9 gives "9.90" (callers add the "￥").
     */
    public static String getPriceString(double price) {
        if (Double.isNaN(price) || Double.isInfinite(price)) {
            return "0.00";
        }
        return new BigDecimal(Double.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * The number in the text, 0 when it is empty or not a number.
     */
    public static double getDoubleValue(String value) {
        if (StringUtil.isNull(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Height in pixels of the system status bar, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
