/*
 * Asks the user to confirm a download with an OK/Cancel dialog and reports the choice through
 * DownloadTipListener as true or false. The dialog is built lazily on the first show and reused
 * until releaseDialog drops it, so the next show rebuilds it.
 */
package cn.ixdania.admobgensdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.ixdania.admobgensdk.R;

public class DownloadTipDialog {
    public Dialog dialog;
    /**
     * Both flags default to true through the no-argument constructor, and they are applied only
     * when the dialog is built, not on later shows.
     */
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;
    public DownloadTipListener listener;

    public DownloadTipDialog() {
        this(true, true);
    }

    public DownloadTipDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setListener(DownloadTipListener listener) {
        this.listener = listener;
    }

    private void buildDialog(Activity activity) {
        // No cancel callback is set, so closing by the back key or an outside touch tells the
        // listener nothing; only button presses reach it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Dialog_TTDownload);
        builder.setTitle("下载安装提示");
        builder.setMessage("是否开始下载安装这个APP？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null != listener){
                    listener.onDownloadTipResult(false);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(null != listener){
                    listener.onDownloadTipResult(true);
                }
            }
        });
        dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void show(Activity activity) {
        // Reuses the dialog built for the first Activity, even if a different one is passed later,
        // until releaseDialog clears it.
        if(null == dialog){
            buildDialog(activity);
        }

        dialog.show();
    }

    public void dismiss() {
        if(null != dialog){
            dialog.dismiss();
        }
    }

    public void releaseDialog(){
        dismiss();

        this.dialog = null;
    }

    public interface DownloadTipListener{
        void onDownloadTipResult(boolean result);
    }
}
