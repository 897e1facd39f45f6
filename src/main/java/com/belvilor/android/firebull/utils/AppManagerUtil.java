package com.belvilor.android.firebull.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

/**
 * Installed-app checks and the system installer for downloaded APKs.
 */
public class AppManagerUtil {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Authority suffix of the app's FileProvider that shares downloaded APKs (they are saved
     * under getFilesDir()); from Android N on a file:// Uri may not leave the app.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Opens the system installer for the APK at apkPath. A missing file does nothing.
     */
    public static void installApk(Context context, String apkPath) {
        if (context == null || StringUtil.isNull(apkPath)) {
            return;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            LogUtil.d("-------install apk not found: " + apkPath);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // The installer runs in another process, so the private file must be readable.
                apkFile.setReadable(true, false);
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, APK_MIME_TYPE);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Whether a package with this name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtil.isNull(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
