/*
 * Shows an ad's download card and keeps its status and button text in step with download
 * broadcasts. The constructor builds six action strings prefixed with the host package name,
 * inflates the layout and registers downloadReceiver for those actions. updateStatus maps each
 * received action to a button text and a status text. Button taps and requestDownload go through a
 * storage permission check before DownloadManager.startDownload, while onPermissionResult calls
 * startDownload directly. release is the only place the receiver is unregistered.
 */
package zalverio.library.view;

import zalverio.library.R;
import zalverio.library.ad.IAdmobileImageLoader;
import zalverio.library.config.AdmobileConfig;
import zalverio.library.download.DownloadManager;
import zalverio.library.download.DownloadTaskManager;
import zalverio.library.listener.ClickListener;
import zalverio.library.util.BroadcastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadStatusView extends FrameLayout {

	/**
	 * Passed to requestPermissions with request code 1111, the same code onPermissionResult
	 * checks.
	 */
	public static final String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	public TextView statusText;
	public TextView actionText;
	/**
	 * Passed to startDownload as canChangingAppStatus by requestDownload and onPermissionResult.
	 * Button taps pass true instead.
	 */
	public final boolean autoStart;
	public final String downloadUrl;
	public final String downloadFailedAction;
	public final String downloadSuccessAction;
	public final String installedAction;
	public final String downloadingAction;
	public final String openedAction;
	public final String idleAction;
	public final String slotId;
	public final String pkgName;
	public final String adId;

	public DownloadStatusView(Activity context, String adId, String pkgName, String iconUrl,
							  String downloadUrl, String adDesc, String slotId, boolean autoStart) {
		super(context);

		String packageName = context.getPackageName();
		this.adId = adId;
		this.pkgName = pkgName;
		this.downloadUrl = downloadUrl;
		// Each action is the host package name plus a fixed suffix. A broadcast changes this view
		// only when its action string matches one of these exactly, for example
		// "com.example.app.admobile.action.download.success".
		this.downloadFailedAction = packageName + ".admobile.action.download.failed";
		this.downloadSuccessAction = packageName + ".admobile.action.download.success";
		this.installedAction = packageName + ".admobile.action.download.installed";
		this.downloadingAction = packageName + ".admobile.action.download.loading";
		this.openedAction = packageName + ".admobile.action.download.opened";
		this.idleAction = packageName + ".admobile.action.download.idel";
		this.slotId = slotId;
		this.autoStart = autoStart;

		initView(context, iconUrl, downloadUrl, adDesc);
		BroadcastUtils.registerReceiver(downloadReceiver, downloadSuccessAction, installedAction,
				downloadFailedAction, downloadingAction,
				openedAction, idleAction);
	}

	/**
	 * Broadcasts are applied only while DownloadTaskManager holds a task for this view's pkgName
	 * and slotId. The intent's extras are not read.
	 */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadTaskManager.getInstance().getTask(pkgName, slotId) != null) {
				updateStatus(intent.getAction());
			}
		}
	};

	/**
	 * Unknown or empty actions return early and leave both texts unchanged. The opened action is
	 * compared ignoring case, unlike the others, and shares the installed texts.
	 */
	private void updateStatus(String action) {
		if (TextUtils.isEmpty(action)) {
			return;
		}

		String btnTxt, statusTxt;
		if (downloadFailedAction.equals(action)) {
			btnTxt = "\u4e0b\u8f7d\u6216\u5b89\u88c5\u5931\u8d25\u4e86\uff0c\u70b9\u51fb\u91cd\u8bd5";
			statusTxt = "\u4e0b\u8f7d\u6216\u5b89\u88c5\u5931\u8d25\u4e86";
		} else if (downloadSuccessAction.equals(action)) {
			btnTxt = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u5b89\u88c5";
			statusTxt = "\u4e0b\u8f7d\u5b8c\u6210";
		} else if (installedAction.equals(action) || openedAction.equalsIgnoreCase(action)) {
			btnTxt = "\u5e94\u7528\u5df2\u5b89\u88c5\uff0c\u70b9\u51fb\u6253\u5f00\u5e94\u7528";
			statusTxt = "\u5e94\u7528\u5df2\u5b89\u88c5";
		} else if (idleAction.equals(action)) {
			btnTxt = "\u70b9\u51fb\u5f00\u59cb\u4e0b\u8f7d";
			statusTxt = "\u7b49\u5f85\u4e0b\u8f7d";
		} else if (downloadingAction.equals(action)) {
			btnTxt = "\u6b63\u5728\u4e0b\u8f7d\u4e2d...";
			statusTxt = "\u4e0b\u8f7d\u4e2d...";
		} else {
			return;
		}
		actionText.setText(btnTxt);
		statusText.setText(statusTxt);
	}

	/**
	 * The layout is inflated with attachToRoot false and joins this frame only through the addView
	 * call at the end.
	 */
	private void initView(final Activity context, String iconUrl, String title, String desc) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_admobile_download_status, this, false);

		ImageView iconView = view.findViewById(R.id.ivAdIcon);
		TextView titleText = view.findViewById(R.id.tvAdTitle);
		TextView descText = view.findViewById(R.id.tvAdDesc);
		statusText = view.findViewById(R.id.tvStatus);
		actionText = view.findViewById(R.id.tvAdStatus);

		IAdmobileImageLoader imageLoader = AdmobileConfig.getInstance().getImageLoader();
		// Falls back to the bundled icon when no image loader is configured or the icon URL is
		// empty.
		if (imageLoader != null) {
			if (!TextUtils.isEmpty(iconUrl)) {
				imageLoader.loadImage(getContext(), iconUrl, iconView);
			} else {
				iconView.setImageResource(R.drawable.admob_ad_install_icon);
			}
		} else {
			iconView.setImageResource(R.drawable.admob_ad_install_icon);
		}

		titleText.setText(title);
		descText.setText(desc);
		// The status line starts with the title text until the first matching broadcast replaces
		// it.
		statusText.setText(title);
		actionText.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				DownloadStatusView.doDownload(DownloadStatusView.this, context, true);
			}
		});
		// An empty click listener on the whole card consumes taps so they do not reach views
		// beneath it. Only the action text starts a download.
		setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				// 拦截
			}
		});
		addView(view);
	}

	/**
	 * Static entry point that forwards to the private permission check. The button listener uses
	 * it with canChangingAppStatus set to true.
	 */
	public static void doDownload(DownloadStatusView view, Activity context, boolean canChangingAppStatus) {
		view.checkPermissionAndDownload(context, canChangingAppStatus);
	}

	public void requestDownload(Activity activity) {
		checkPermissionAndDownload(activity, autoStart);
	}

	/**
	 * Checks WRITE_EXTERNAL_STORAGE against the app context. When the permission is granted the
	 * download starts at once; otherwise the permission dialog is requested and the download waits
	 * for onPermissionResult.
	 */
	private void checkPermissionAndDownload(Activity activity, boolean canChangingAppStatus) {
		int permissionCode = ContextCompat.checkSelfPermission(AdmobileConfig.getInstance().getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCode == PackageManager.PERMISSION_GRANTED) {
			DownloadManager.getInstance().startDownload(adId, pkgName, downloadUrl, slotId, canChangingAppStatus);
		} else {
			ActivityCompat.requestPermissions(activity, storagePermissions, 1111);
		}
	}

	/**
	 * The host activity forwards its permission callback here. Only the request code is examined:
	 * a match with 1111 starts the download with autoStart as canChangingAppStatus.
	 */
	public void onPermissionResult(int requestCode) {
		if (1111 == requestCode) {
			DownloadManager.getInstance().startDownload(adId, pkgName, downloadUrl, slotId, autoStart);
		}
	}

	/**
	 * Nulling the receiver turns a second call into a no-op.
	 */
	public void release() {
		if (downloadReceiver != null) {
			BroadcastUtils.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}
}
