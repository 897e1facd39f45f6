/*
 * Starts installation of a downloaded APK and launches installed apps, both through the context
 * held by AdmobileConfig. installApk and getDownloadFile agree on one location: the app's external
 * files Downloads directory plus the given name. launchApp builds on getLaunchIntent and reports
 * failure by returning false. Every activity start adds FLAG_ACTIVITY_NEW_TASK because the stored
 * context is not necessarily an Activity.
 */
package zalverio.library.util;

import zalverio.library.config.AdmobileConfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {

	/**
	 * showError decides whether a tip is shown for a missing file or a failed start. The exception
	 * is printed either way.
	 */
	public static void installApk(String apkName, boolean showError) {
		File apkFile = getDownloadFile(apkName);
		if (!apkFile.exists()) {
			if (showError) {
				TipUtils.showTip("\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u5df2\u88ab\u5220\u9664");
			}
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				data = FileProvider.getUriForFile(
						AdmobileConfig.getInstance().getContext(),
						AdmobileConfig.getInstance().getContext().getPackageName() + ".admad.fileprovider",
						apkFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				data = Uri.fromFile(apkFile);
			}
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			AdmobileConfig.getInstance().getContext().startActivity(intent);
		} catch (Exception e) {
			if (showError) {
				TipUtils.showTip("\u5b89\u88c5\u5931\u8d25\u4e86");
			}
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the package has no launcher activity or the lookup throws.
	 */
	public static Intent getLaunchIntent(String pkgName) {
		try {
			return AdmobileConfig.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getExternalFilesDir can return null when external storage is unavailable. File(null, name)
	 * then treats the name as a relative path.
	 */
	public static File getDownloadFile(String fileName) {
		return new File(AdmobileConfig.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
	}

	/**
	 * Returns true only when a launch intent exists and startActivity did not throw. A package
	 * without a launch intent returns false with no tip, while a failed start also shows a tip.
	 */
	public static boolean launchApp(String pkgName) {
		try {
			Intent intent = getLaunchIntent(pkgName);
			if (intent == null) {
				return false;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AdmobileConfig.getInstance().getContext().startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			TipUtils.showTip("\u542f\u52a8APP\u5931\u8d25\u4e86");
		}
		return false;
	}
}
