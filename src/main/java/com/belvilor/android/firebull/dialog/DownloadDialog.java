/*
 * Shows a non-cancelable dialog with a circular progress bar while the update service downloads a
 * new app package. showDialog stores the path of the downloaded file and starts the download. A
 * Handler passed to the update service receives progress, completion and failure messages and
 * updates the views. On completion it installs the package from the stored path, then hides the
 * dialog in SettingsActivity or finishes any other activity. On failure a reload text appears, and
 * tapping it starts the download again.
 */
package com.belvilor.android.firebull.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.SettingsActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.widget.CircleProgressBar;
import com.belvilor.android.firebull.utils.AppManagerUtil;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class DownloadDialog extends Dialog implements android.view.View.OnClickListener {

    public Context mContext;
    public CircleProgressBar circleProgressBar;
    public TextView mProgressTv;
    public TextView mReloadTv;
    public String mInternalPath;

    public DownloadDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    public DownloadDialog(Context context, int theme) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setContentView(R.layout.layer_download_dialog);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circle_progress_bar);
        mProgressTv = (TextView) findViewById(R.id.tv_progress);
        mReloadTv = (TextView) findViewById(R.id.tv_reload);
        // Progress arrives as a percentage, so the bar's maximum is 100.
        circleProgressBar.setMaxProgress(100);
        setCancelable(false);
        mReloadTv.setOnClickListener(this);
    }

    public void hideDialog() {
        if (mContext != null && mContext instanceof BaseActivity && !((BaseActivity) mContext).isFinishing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mReloadTv) {
            downloadApp();
        }
    }

    public void showDialog(String internalPath) {
        if (mContext != null && mContext instanceof BaseActivity && !((BaseActivity) mContext).isFinishing()) {
            show();
        }
        // The path is stored before downloadApp runs so that the completion branch installs from
        // it. The download starts even when the dialog could not be shown.
        mInternalPath = internalPath;
        downloadApp();
    }

    private void downloadApp() {
        // Without a network only a toast appears, and the reload text keeps its current
        // visibility.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext.getString(R.string.net_error));
            return;
        }
        ServiceManager.getUpdateService().startUpdate(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Message codes: 0 and 1 carry the percent in arg1, 2 means done and 3 means
                    // failed. For example, what 1 with arg1 42 shows "42%" and hides the reload
                    // text.
                    if (msg.what == 0 || msg.what == 1) {
                        mReloadTv.setVisibility(View.GONE);
                        int percent = msg.arg1;
                        mProgressTv.setText(percent + "%");
                        circleProgressBar.setProgress(percent);
                    } else if (msg.what == 2) {
                        mProgressTv.setText("100%");
                        circleProgressBar.setProgress(100);
                        AppManagerUtil.installApk(mContext, mInternalPath);
                        if (mContext instanceof SettingsActivity) {
                            hideDialog();
                        } else {
                            ((BaseActivity) mContext).finish();
                        }
                    } else if (msg.what == 3) {
                        mProgressTv.setText("0%");
                        circleProgressBar.setProgress(0);
                        mReloadTv.setVisibility(View.VISIBLE);
                        CommonUtil.showToast("下载失败,请检查网络");
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }
}
